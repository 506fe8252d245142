package com.calvilio.engine.sdk.bean;

/**
 * 大厅用户详情
 */
public class CalviLioLobbyUserDetail
        extends AbstractUserDetail<CalviLioRoomUserState, CalviLioBattleDetail> {

}
