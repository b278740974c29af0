/*
 * A single no-argument callback; ExampleGame passes it as a lambda to initGameActivity.
 */
package com.midevio.master.callback;

/**
 * 初始化回调
 */
public interface JSMasterInitCallBack {

    void onSuccess();
}
