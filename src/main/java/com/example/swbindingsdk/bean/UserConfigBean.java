/*
 * Has no setters and no constructor arguments, so its fields keep 0 or null unless they are filled
 * reflectively, as a JSON parser does by matching the snake_case names.
 */
package com.example.swbindingsdk.bean;

/**
 * 实名与防沉迷配置
 */
public class UserConfigBean {

    private int can_play;
    private int is_adult;
    private int game_time;
    private int is_overseas;
    private String birthday;
    private String message;

    public int getCan_play() {
        return can_play;
    }

    public int getIs_adult() {
        return is_adult;
    }

    public int getGame_time() {
        return game_time;
    }

    public int getIs_overseas() {
        return is_overseas;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMessage() {
        return message;
    }
}
