package com.obvotra.Professionfkmgchart.utl;

/**
 * List entry with codes 2, 11, 0. Type 2 is shared with Msgsjieshou and Msggojieshou, which use
 * category 12.
 */
public class MsgsListGroup implements Datatype {
    private final String id;

    private int count;

    private String content;
    private String title;
    private String time;
    private String avatarUrl;
    private String nickname;
    private String extra;



    /**
     * Only id is final. The other fields are set solely here, and this class offers no way to
     * change them afterwards.
     */
    public MsgsListGroup(String id, int count, String content, String title, String time, String avatarUrl, String nickname, String extra) {
        this.id = id;
        this.count = count;
        this.content = content;
        this.title = title;
        this.time = time;
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
        this.extra = extra;
    }

    @Override
    public int getTypeCode() {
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
        return id;
    }

    public String getPic() {
        return content;
    }

    public int getTableId() {
        return count;
    }

    public String getUserPic() {
        return title;
    }

    public String getActiveAgo() {
        return time;
    }

    public String getLastMsg() {
        return avatarUrl;
    }

    public String getLastMsgDate() {
        return nickname;
    }

}
