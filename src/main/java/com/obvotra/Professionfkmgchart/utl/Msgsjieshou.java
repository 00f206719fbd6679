/*
 * Wraps one content string with codes type 2, category 12 and status 0; Msggojieshou shares type
 * and category but returns its member index as status.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Msgsjieshou implements Datatype {

    private final String content;


    public Msgsjieshou(String content) {
        this.content = content;
    }

    @Override
    public int getTypeCode() {
        return 2;
    }

    @Override
    public int getCategory() {
        return 12;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    public String getContent() {
        return content;
    }
}
