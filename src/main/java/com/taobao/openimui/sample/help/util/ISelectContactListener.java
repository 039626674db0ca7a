/*
 * Receives the picked contact as one ContactMsg once selection finishes.
 */
package com.taobao.openimui.sample.help.util;

/**
 * 选择页面通过此回调返回
 */
public interface ISelectContactListener {

    void onSelectCompleted(ContactMsg contactMsg);
}
