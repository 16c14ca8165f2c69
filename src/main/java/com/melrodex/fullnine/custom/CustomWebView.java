/*
 * WebView built from layout XML that enables JavaScript and DOM storage and appends a space and
 * Constant.USER_AGENT to the default user agent string.
 */
package com.melrodex.fullnine.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melrodex.fullnine.common.Constant;

public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " " + Constant.USER_AGENT);
    }
}
