/*
 * Lists the backend endpoints as model and action pairs, and getVersion returns "1.0" for every
 * one of them. The constant names are used exactly as declared, so renaming one changes what name
 * and valueOf give.
 */
package com.example.swbindingsdk.bean;

/**
 * 接口定义：请求地址为 v3/model/action
 */
public enum ServiceInterface {
    getUserConfig("auth", "userConfig"),
    adSdkAuth("adsdk", "auth"),
    getAddictionConfig("auth", "addictionConfig"),
    adSdkAddiction("adsdk", "addiction"),
    getBindingConfig("binding", "config"),
    gameUpdate("game", "update");

    private final String model;
    private final String action;

    ServiceInterface(String model, String action) {
        this.model = model;
        this.action = action;
    }

    public String getModel() {
        return model;
    }

    public String getAction() {
        return action;
    }

    public String getVersion() {
        return "1.0";
    }
}
