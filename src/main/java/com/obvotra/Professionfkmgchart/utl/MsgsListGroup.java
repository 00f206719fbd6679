/*
 * Holds one list entry made of a name, a table id, two picture strings and four text fields, and
 * reports type 2, category 11 and status 0. It carries the same fields as Thingsiglist plus
 * userPic, which sits between pic and activeAgo in the constructor.
 */
package com.obvotra.Professionfkmgchart.utl;

public class MsgsListGroup implements Datatype {
    private final String name;

    private int tableId;

    private String pic;
    private String userPic;
    private String activeAgo;
    private String lastMsg;
    private String lastMsgDate;
    private String lastSeen;



    /**
     * Only name is final. The other fields are set solely here, and this class offers no way to
     * change them afterwards.
     */
    public MsgsListGroup(String name, int tableId, String pic, String userPic, String activeAgo, String lastMsg, String lastMsgDate, String lastSeen) {
        this.name = name;
        this.tableId = tableId;
        this.pic = pic;
        this.userPic = userPic;
        this.activeAgo = activeAgo;
        this.lastMsg = lastMsg;
        this.lastMsgDate = lastMsgDate;
        this.lastSeen = lastSeen;
    }

    @Override
    public int getTypeCode() {
        // Type 2 here and 1 in Thingsiglist is the only code that separates the two list entries.
        return 2;
    }

    @Override
    public int getCategory() {
        return 11;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getTableId() {
        return tableId;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getActiveAgo() {
        return activeAgo;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public String getLastMsgDate() {
        return lastMsgDate;
    }

}
