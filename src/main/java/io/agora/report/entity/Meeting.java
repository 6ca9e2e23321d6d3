/*
 * Plain data holder for one meeting: its type, state, id, name, summary, host, start and end times
 * and a list of LinkMan contacts. ShowDialog reads the name, host, times and id to fill the
 * meeting card and to open the chat screen.
 */
package io.agora.report.entity;

import java.util.List;

public class Meeting {
    private String typeName;//会议类型名称
    private int state;//会议状态
    private int type;//会议类型
    /**
     * ShowDialog passes this to ChatActivity as a decimal string.
     */
    private int id;//会议id
    private String name;//会议名称
    private String subText;//简介
    private String hostName;//主持人
    /**
     * Kept as text and shown without reformatting; the class does no parsing and no check against
     * lastTime.
     */
    private String beginTime;//开始时间
    private String lastTime;//结束时间
    /**
     * The full constructor does not set this, so it stays null until setLinkManList is called.
     */
    private List<LinkMan> linkManList;

    /**
     * Leaves every field at its default (null strings and list, 0 ints), to be filled through the
     * setters.
     */
    public Meeting() {

    }

    public Meeting(String typeName, int state, int type, int id, String name, String subText, String hostName, String beginTime, String lastTime) {
        this.typeName = typeName;
        this.state = state;
        this.type = type;
        this.id = id;
        this.name = name;
        this.subText = subText;
        this.hostName = hostName;
        this.beginTime = beginTime;
        this.lastTime = lastTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getHostName() {
        return hostName;
    }

    public int getId() {
        return id;
    }

    public String getLastTime() {
        return lastTime;
    }

    public List<LinkMan> getLinkManList() {
        return linkManList;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public String getSubText() {
        return subText;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setLinkManList(List<LinkMan> linkManList) {
        this.linkManList = linkManList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        // Prints the contact list through the list's own toString, or null when the list was never
        // set.
        return "Meeting{" +
                "typeName='" + typeName + '\'' +
                ", state=" + state +
                ", type=" + type +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", subText='" + subText + '\'' +
                ", hostName='" + hostName + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", lastTime='" + lastTime + '\'' +
                ", linkManList=" + linkManList +
                '}';
    }
}
