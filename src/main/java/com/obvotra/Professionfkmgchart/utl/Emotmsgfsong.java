/*
 * Wraps one content string with codes type 6, category 11 and status 0, differing from
 * Emotmggpsend only in that status.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Emotmsgfsong implements Datatype {
    private final String content;

    public Emotmsgfsong(String content) {
        this.content = content;
    }
    public String getContent() {
        return content;
    }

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
        return 0;
    }
}
