/*
 * Server addresses; URL takes the fullnine.url system property, else FORMAL, and UPDATE appends
 * the version-check path to it.
 */
package com.melrodex.fullnine.common.http;

public class AppUrl {
    //正式地址
    public static final String FORMAL = "https://app.example";
    //接口基地址
    public static final String URL = System.getProperty("fullnine.url", FORMAL);
    //测试地址
    public static final String TEST = "http://10.0.1.249:3000/#/test";
    //检查APP更新
    public final static String UPDATE = URL + "/supplier/bi/getAppLastVersionInfo";
}
