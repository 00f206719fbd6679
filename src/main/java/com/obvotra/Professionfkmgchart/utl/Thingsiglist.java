/*
 * Holds one list entry made of a name, a table id, a picture string and four text fields, all
 * passed in once through the constructor, and reports type 1, category 11 and status 0.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Thingsiglist implements Datatype {

    private final String name;

    private int tableId;

    private String pic;
    private String activeAgo;
    private String lastMsg;
    private String lastMsgDate;
    private String lastSeen;



    /**
     * The argument order matches the MsgsListGroup constructor with its userPic left out.
     */
    public Thingsiglist(String name, int tableId, String pic, String activeAgo, String lastMsg, String lastMsgDate, String lastSeen) {
        this.name = name;
        this.tableId = tableId;
        this.pic = pic;
        this.activeAgo = activeAgo;
        this.lastMsg = lastMsg;
        this.lastMsgDate = lastMsgDate;
        this.lastSeen = lastSeen;
    }

    @Override
    public int getTypeCode() {
        // Codes 1, 11 and 0 are also returned by Grouppeoplemod and Msgfasong.
        return 1;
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

    public String getActiveAgo() {
        return activeAgo;
    }

    /**
     * Returns the chat's TableID.
     */
    public int getTableId() {
        return tableId;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public String getLastMsgDate() {
        return lastMsgDate;
    }

}
