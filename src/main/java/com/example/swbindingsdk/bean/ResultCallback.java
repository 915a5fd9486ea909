/*
 * Callback for one result: an object payload and an int code that tells what kind of result it is.
 */
package com.example.swbindingsdk.bean;

/**
 * 结果回调
 */
public interface ResultCallback {
    void onResult(Object msg, int code);
}
