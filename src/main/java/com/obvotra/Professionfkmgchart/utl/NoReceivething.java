/*
 * Carries no data and reports only the fixed codes type 17, category 12 and status 0.
 */
package com.obvotra.Professionfkmgchart.utl;

public class NoReceivething implements Datatype {

    @Override
    public int getTypeCode() {
        return 17;
    }

    @Override
    public int getCategory() {
        return 12;
    }

    @Override
    public int getStatus() {
        return 0;
    }
}
