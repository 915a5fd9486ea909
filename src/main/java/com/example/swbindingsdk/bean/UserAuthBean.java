/*
 * Holds a name and a num, each set once in the constructor without checks, so either may be null.
 */
package com.example.swbindingsdk.bean;

/**
 * 实名信息：姓名与身份证号码
 */
public class UserAuthBean {

    private String name;
    private String num;

    public UserAuthBean(String name, String num) {
        this.name = name;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
