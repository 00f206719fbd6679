/*
 * Immutable holder for one call-history row: the constructor sets four values once, and getters
 * read them back. A second set of lowercase-named getters returns the same fields.
 */
package com.obvotra.Professionfkmgchart.utl;

/**
 * One call-history row: a voice call from History or a video call from Historyvideo.
 */
public class HistoryCalled {
    private final String picUri;
    private final String name;
    private final String callTime;
    private final int callState;
    private final int tableId;

    public HistoryCalled(int callId, String picUri, String name, String callTime, int callState, int tableId) {
        this.picUri = picUri;
        this.name = name;
        this.callTime = callTime;
        this.callState = callState;
        this.tableId = tableId;
    }

    /**
     * Delegates to the six-argument constructor, so a video row keeps the same picture, name,
     * time, state and table id fields as a voice row.
     */
    public HistoryCalled(int videoId, String picUri, String videoUri, String uname, String calltime, int callstate, int tableId, boolean video) {
        this(videoId, picUri, uname, calltime, callstate, tableId);
    }

    public String getPicUri() {
        return picUri;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same field as getName, as getCalltime and getCallstate do for their
     * counterparts.
     */
    public String getUname() {
        return name;
    }

    public String getCallTime() {
        return callTime;
    }

    public String getCalltime() {
        return callTime;
    }

    public int getCallState() {
        return callState;
    }

    public int getCallstate() {
        return callState;
    }

    public int getTableId() {
        return tableId;
    }
}
