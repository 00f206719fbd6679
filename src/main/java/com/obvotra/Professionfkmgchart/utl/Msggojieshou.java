/*
 * Holds content together with a sender name, a sender picture and a member index, and reports type
 * 2, category 12 and a status taken from that index.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Msggojieshou implements Datatype {

    private final String content;

    private final String senderName;
    private final String senderPic;
    private final int index;

    public Msggojieshou(int memberIndex, String content, String senderName, String senderPic) {
        this.content = content;
        this.senderName = senderName;
        this.senderPic = senderPic;
        this.index = memberIndex;
    }

    @Override
    public int getTypeCode() {
        return 2;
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
     * Status equals the constructor's member index, so index 4 gives status 4; Msgsjieshou has the
     * same type and category but returns 0.
     */
    @Override
    public int getStatus() {
        return index;
    }
}
