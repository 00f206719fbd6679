package com.obvotra.Professionfkmgchart.utl;

/**
 * Codes 1, 11, 0 are identical to Msgfasong and Grouppeoplemod.
 */
public class Thingsiglist implements Datatype {

    private final String key;

    private int count;

    private String title;
    private String imageUrl;
    private String time;
    private String status2;
    private String extra;



    public Thingsiglist(String key, int count, String title, String imageUrl, String time, String status2, String extra) {
        this.key = key;
        this.count = count;
        this.title = title;
        this.imageUrl = imageUrl;
        this.time = time;
        this.status2 = status2;
        this.extra = extra;
    }

    @Override
    public int getTypeCode() {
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
        return key;
    }

    public String getPic() {
        return title;
    }

    public String getActiveAgo() {
        return imageUrl;
    }

    /**
     * Returns the count constructor argument, the chat's TableID.
     */
    public int getTableId() {
        return count;
    }

    public String getLastMsg() {
        return time;
    }

    public String getLastMsgDate() {
        return status2;
    }

}
