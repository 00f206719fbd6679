/*
 * Wraps one content string with codes type 3, category 11 and status 0; Imgmsggpsend has the same
 * type and category with status -1.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Imgmsgfsong implements Datatype {
    private String content;

    @Override
    public int getTypeCode() {
        return 3;
    }

    @Override
    public int getCategory() {
        return 11;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    public Imgmsgfsong(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
