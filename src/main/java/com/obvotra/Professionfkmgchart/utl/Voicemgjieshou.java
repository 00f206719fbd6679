/*
 * Wraps one content string with codes type 15, category 12 and status 0, next to Voivemsgfsong's
 * type 14 in category 11.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Voicemgjieshou implements Datatype {
    private String content;
    @Override
    public int getTypeCode() {
        return 15;
    }

    @Override
    public int getCategory() {
        return 12;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    public Voicemgjieshou(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
