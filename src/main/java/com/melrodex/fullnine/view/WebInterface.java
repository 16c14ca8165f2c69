/*
 * Methods that MainActivity exposes to the page's JavaScript under the name androidNative.
 */
package com.melrodex.fullnine.view;

public interface WebInterface {
    void setToken(String token);

    String getToken();

    void setTopPage(int isTopPage);

    void offline(String title);

    String getAppVersion();

    void webPageFinished();
}
