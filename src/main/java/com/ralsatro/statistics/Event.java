/*
 * Holds one analytics event as a serializable record: its kind, timing, session, page and module
 * fields, and free-form params, mostly as strings. Type lists the event-kind names, such as page
 * or pay, that are meant for currentEvent. toString prints every field for logging.
 */
package com.ralsatro.statistics;

import java.io.Serializable;

class Event implements Serializable
{
    /**
     * A fixed serialVersionUID lets instances serialized earlier still deserialize after unrelated
     * edits. Changing this value makes old serialized events unreadable.
     */
    private static final long serialVersionUID = 998512387220863813L;
    /**
     * String fields start as "", so they never read as null unless a setter is given null.
     */
    private String currentEvent = "";
    private String isFirst = "";
    private String eventTime = "";
    private String duration = "";
    private String defineId = "";
    private String sessionId = "";
    /**
     * eventId is the only numeric field and defaults to 0 until it is set.
     */
    private int eventId;
    private String params = "";
    private String pageid = "";
    private String pagedur = "";
    private String prepageid = "";
    private String moduleid = "";
    private String modulecnt = "";

    String getCurrentEvent()
    {
        return currentEvent;
    }

    String getDefineId()
    {
        return defineId;
    }

    String getDuration()
    {
        return duration;
    }

    int getEventId()
    {
        return eventId;
    }

    String getEventTime()
    {
        return eventTime;
    }

    String getIsFirst()
    {
        return isFirst;
    }

    public String getModulecnt()
    {
        return modulecnt;
    }

    public String getModuleid()
    {
        return moduleid;
    }

    String getPagedur()
    {
        return pagedur;
    }

    String getPageid()
    {
        return pageid;
    }

    String getParams()
    {
        return params;
    }

    String getPrepageid()
    {
        return prepageid;
    }

    String getSessionId()
    {
        return sessionId;
    }

    void setCurrentEvent(String currentEvent)
    {
        this.currentEvent = currentEvent;
    }

    void setDefineId(String defineId)
    {
        this.defineId = defineId;
    }

    void setDuration(String duration)
    {
        this.duration = duration;
    }

    void setEventId(int eventId)
    {
        this.eventId = eventId;
    }

    void setEventTime(String eventTime)
    {
        this.eventTime = eventTime;
    }

    void setIsFirst(String isFirst)
    {
        this.isFirst = isFirst;
    }

    public void setModulecnt(String modulecnt)
    {
        this.modulecnt = modulecnt;
    }

    public void setModuleid(String moduleid)
    {
        this.moduleid = moduleid;
    }

    void setPagedur(String pagedur)
    {
        this.pagedur = pagedur;
    }

    void setPageid(String pageid)
    {
        this.pageid = pageid;
    }

    void setParams(String params)
    {
        this.params = params;
    }

    void setPrepageid(String prepageid)
    {
        this.prepageid = prepageid;
    }

    void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    @Override
    public String toString()
    {
        // Lists all thirteen fields in declaration order, with eventId printed as a number.
        return "Event [currentEvent=" + currentEvent + ", isFirst=" + isFirst
                + ", eventTime=" + eventTime + ", duration=" + duration
                + ", defineId=" + defineId + ", sessionId=" + sessionId
                + ", eventId=" + eventId + ", params=" + params + ", pageid="
                + pageid + ", pagedur=" + pagedur + ", prepageid=" + prepageid
                + ", moduleid=" + moduleid + ", modulecnt=" + modulecnt + "]";
    }

    /**
     * Holds only string constants, so code reads them as Event.Type.PAGE and never needs an Event
     * instance.
     */
    protected class Type
    {
        static final String LOGIN = "login";
        static final String PAY = "pay";
        static final String PAGE = "page";
        static final String DEFINE = "define";
        static final String START = "start";
        static final String STOP = "stop";
        static final String LOGINOUT = "logout";
        static final String MODULE = "module";
    }
}
