/*
 * Holds content together with a sender name, a sender picture and a member index, and reports type
 * 4, category 12 and a status taken from that index.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Imgmggpjieshou implements Datatype {

    private final String content;
    private final String senderName;
    private final String senderPic;
    private final int index;

    public Imgmggpjieshou(int memberIndex, String content, String senderName, String senderPic) {
        this.content = content;
        this.senderName = senderName;
        this.senderPic = senderPic;
        this.index = memberIndex;
    }

    @Override
    public int getTypeCode() {
        return 4;
    }

    @Override
    public int getCategory() {
        return 12;
    }

    public String getContent() {
        return content;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderPic() {
        return senderPic;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Status equals the index given to the constructor, so member index 3 yields status 3;
     * Imgjieshou shares type 4 and category 12 but returns 0.
     */
    @Override
    public int getStatus() {
        return index;
    }
}
