/*
 * Receives the picked product's fields one by one, all as strings except the two integer ids.
 */
package com.taobao.openimui.sample.help.util;

/**
 * 选择商品页面通过此回调返回
 */
public interface ISelectProductListener {

    void onSelectCompleted(String productId,String name,String imgurlStr,String price,String className,int categoryId,int templateId,String createtime);
}
