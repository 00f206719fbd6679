/*
 * Wraps one content string with codes type 8, category 11 and status 0; Messagthing also uses type
 * 8, but in category 13.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Picturesmod implements Datatype {
    private String content;

    @Override
    public int getTypeCode() {
        return 8;
    }

    @Override
    public int getCategory() {
        return 11;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    public Picturesmod(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

}
