package com.midevio.master.callback;

/**
 * 退出回调：quit 确认退出，cancel 继续游戏
 */
public interface JSMasterQuitCallBack {

    void quit();

    void cancel();
}
