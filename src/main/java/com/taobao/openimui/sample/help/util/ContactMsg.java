/*
 * A plain data holder with public fields for one contact handed back by a selection callback.
 */
package com.taobao.openimui.sample.help.util;

public class ContactMsg {
    public String id;
    public String name;
    public String img;
    public String jobName;
    public String teamName;
}
