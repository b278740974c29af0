package com.midevio.master.entity;

/**
 * 游戏传给 SDK 的配置
 */
public class JSMasterConfig {
}
