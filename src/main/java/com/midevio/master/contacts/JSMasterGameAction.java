package com.midevio.master.contacts;

/**
 * 游戏上报角色信息的时机
 */
public enum JSMasterGameAction {
    /**
     * 创建角色
     */
    CREATE_ROLE,

    /**
     * 进入服务器
     */
    ENTER_SERVER,
}
