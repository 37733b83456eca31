package com.ralvimex.drive.model;

/**
 * One queued RAWDATA row: the packet text, its row id and its send status ("0" = not yet sent).
 */
public class ServerPacket {
    private String cmdstr;
    private String id;
    private String status;

    public String getCmdstr() {
        return cmdstr;
    }

    public void setCmdstr(String cmdstr) {
        this.cmdstr = cmdstr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
