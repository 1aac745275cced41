/*
 * Plain data holder with one getter and setter per column and no checks in any setter. A device
 * points at its room by name only. A renamed room must therefore rewrite roomName on each of its
 * devices and mark them operType 1 for the next report, as XMgerRoomInfoActivity does.
 */
package com.alterel.bean;

/**
 * One controllable device of a room (devType 0 light, 1 air conditioner, 2 TV, 3 air cleaner), kept
 * in the XMgerControlDevice table; the field names are its columns.
 */
public class XMgerControlDevice {
    private int id;
    private String devName;
    private String devNum;
    private int devType;
    /** JSON text of the device settings */
    private String devSettings;
    private int devExistIrcode;
    /**
     * Matched by equality against a room's name; the room screen refuses a duplicate room name, so
     * each device maps to one room.
     */
    private String roomName;
    /** 1 new/changed, -1 deleted, 0 synced */
    private int operType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevNum() {
        return devNum;
    }

    public void setDevNum(String devNum) {
        this.devNum = devNum;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getDevSettings() {
        return devSettings;
    }

    public void setDevSettings(String devSettings) {
        this.devSettings = devSettings;
    }

    public int getDevExistIrcode() {
        return devExistIrcode;
    }

    public void setDevExistIrcode(int devExistIrcode) {
        this.devExistIrcode = devExistIrcode;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getOperType() {
        return operType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }

    @Override
    public String toString() {
        return "[id:" + id + " devName:" + devName + " devNum:" + devNum + " devType:" + devType
                + " devSettings:" + devSettings + " devExistIrcode:" + devExistIrcode
                + " roomName:" + roomName + " operType:" + operType + "]";
    }
}
