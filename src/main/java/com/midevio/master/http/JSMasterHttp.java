/*
 * Builds every endpoint from BASE_URL once, when the class loads, so the jsmaster.server property
 * must be set before first use; without it, requests go to localhost port 8080.
 */
package com.midevio.master.http;

/**
 * JSMaster 服务器接口地址，服务器地址取自系统属性 jsmaster.server
 */
public class JSMasterHttp {

    public static final String BASE_URL = System.getProperty("jsmaster.server", "http://localhost:8080");

    /**
     * 登录验证
     */
    public static final String URL_LOGIN_VERIFY = BASE_URL + "/api/login/verify";

    /**
     * 生成订单
     */
    public static final String URL_CREATE_ORDER = BASE_URL + "/api/pay/order";

    /**
     * vivo 补单查询
     */
    public static final String URL_VIVO_BUDAN = BASE_URL + "/api/vivo/budan";
}
