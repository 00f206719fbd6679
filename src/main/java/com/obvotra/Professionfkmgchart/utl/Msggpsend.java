/*
 * Wraps one content string with codes type 1, category 11 and status -1, otherwise the same codes
 * as Msgfasong.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Msggpsend implements Datatype {
    private String content;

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
        return -1;
    }

    public Msggpsend(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }


}
