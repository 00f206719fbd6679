/*
 * Wraps one content string and reports type 7, category 12 and status 0; JsemotgpMd shares type
 * and category but returns its member index as status.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Emotmgjieshou implements Datatype {

    private final String content;

    public Emotmgjieshou(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getTypeCode() {
        return 7;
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
