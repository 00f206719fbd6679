/*
 * Carries no data and reports only the fixed codes type 16, category 11 and status 0.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Nomsgsend implements Datatype {

    @Override
    public int getTypeCode() {
        return 16;
    }

    @Override
    public int getCategory() {
        return 11;
    }

    @Override
    public int getStatus() {
        return 0;
    }

}
