/*
 * Wraps one content string and reports type 6, category 11 and status -1; Emotmsgfsong has the
 * same codes except status 0.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Emotmggpsend implements Datatype {
    private final String content;

    @Override
    public int getTypeCode() {
        return 6;
    }

    @Override
    public int getCategory() {
        return 11;
    }

    @Override
    public int getStatus() {
        return -1;
    }


    public Emotmggpsend(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

}
