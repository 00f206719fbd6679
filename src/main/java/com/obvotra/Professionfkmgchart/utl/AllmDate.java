/*
 * Wraps one string and reports the fixed codes type 5, category 13 and status -2 through the
 * Datatype methods.
 */
package com.obvotra.Professionfkmgchart.utl;

public class AllmDate implements Datatype {
    private final String content;

    @Override
    public int getTypeCode() {
        return 5;
    }

    @Override
    public int getCategory() {
        return 13;
    }

    @Override
    public int getStatus() {
        return -2;
    }

    public AllmDate(String content) {
        this.content = content;
    }
}
