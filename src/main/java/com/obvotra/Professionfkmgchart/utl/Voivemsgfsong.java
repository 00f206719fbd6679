/*
 * Wraps one content string with codes type 14, category 11 and status 0; Voicemgjieshou uses type
 * 15 in category 12.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Voivemsgfsong implements Datatype {
    private final String content;

    @Override
    public int getTypeCode() {
        return 14;
    }

    @Override
    public int getCategory() {
        return 11;
    }

    @Override
    public int getStatus() {
        return 0;
    }


    public Voivemsgfsong(String content) {
        this.content = content;

    }

    public String getContent() {
        return content;
    }
}
