/*
 * Result sink: requestData calls exactly one method for each server reply or cancel.
 */
package com.midevio.master.callback;

import com.midevio.master.entity.JSMasterErrorInfo;

/**
 * 登录、支付等操作的结果回调
 */
public interface JSMasterCallBack<T> {

    void onSuccess(T t);

    void onFailed(JSMasterErrorInfo errorInfo);
}
