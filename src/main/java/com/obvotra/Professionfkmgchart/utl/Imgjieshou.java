/*
 * Wraps one content string with codes type 4, category 12 and status 0; Imgmggpjieshou shares type
 * and category but uses its member index as status.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Imgjieshou implements Datatype {
    private final String content;

    @Override
    public int getTypeCode() {
        return 4;
    }

    @Override
    public int getCategory() {
        return 12;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    public Imgjieshou(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

}
