/*
 * Callback that reports a two-way choice as a single boolean.
 */
package com.melrodex.fullnine.custom.clicklistener;

public interface OnBooleanListener {
    //true代表点击了确定按钮，false代表点击了取消按钮
    void onClick(boolean bool);
}
