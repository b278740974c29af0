/*
 * requestData turns onResponse into a parsed result and onCancel into error -1.
 */
package com.midevio.master.callback;

/**
 * 网络请求回调：onResponse 带返回内容，onCancel 表示请求取消或全部重试失败
 */
public interface JSMasterHttpCallBack {

    void onResponse(String msg);

    void onCancel();
}
