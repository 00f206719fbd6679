/*
 * Wraps one content string with codes type 3, category 11 and status -1, the same type and
 * category as Imgmsgfsong, which returns status 0.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Imgmsggpsend implements Datatype {
    private final String content;

    @Override
    public int getTypeCode() {
        return 3;
    }

    @Override
    public int getCategory() {
        return 11;
    }

    public Imgmsggpsend(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getStatus() {
        return -1;
    }
}
