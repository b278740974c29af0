/*
 * Reports each channel operation's outcome: data on success, or a state code and message on
 * failure, both keyed by ActionCode.
 */
package com.lib.csmaster.sdk;

/**
 * 渠道结果回调：ChannelVivo 把每个操作的结果按 ActionCode 交给它
 */
public interface ChannelResultCallback {

    /**
     * Receives the result object for the operation named by code.
     */
    void onSuccess(ActionCode code, Object data);

    void onFailure(ActionCode code, int stateCode, String msg);
}
