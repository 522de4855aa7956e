package com.obvifen.commonsdk;

/**
 * Stand-in for the channel package's platform info: the channel (ditch) id it carries, a plain
 * value that can be set.
 */
public class QdPlatInfo {
    private static final QdPlatInfo instance = new QdPlatInfo();
    private String ditchId = "1001";

    public static QdPlatInfo getInstance() {
        return instance;
    }

    public String getDitchId() {
        return ditchId;
    }

    public void setDitchId(String ditchId) {
        this.ditchId = ditchId;
    }
}
