/*
 * Activity base whose onCreate calls AppUtil.init, so AppUtil toasts work once any subclass is
 * created.
 */
package com.melrodex.fullnine.view.impl;

import android.app.Activity;
import android.os.Bundle;

import com.melrodex.fullnine.common.utils.AppUtil;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.init(this);
    }
}
