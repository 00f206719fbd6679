/*
 * Wraps one content string with codes type 1, category 11 and status 0; Msggpsend matches it
 * except for status -1.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Msgfasong implements Datatype {
    private final String content;

    @Override
    public int getTypeCode() {
        return 1;
    }

    @Override
    public int getCategory() {
        return 11;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    public Msgfasong(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

}
