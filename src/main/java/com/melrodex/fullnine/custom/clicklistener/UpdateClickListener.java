/*
 * Callback fired when the update dialog's confirm button is tapped.
 */
package com.melrodex.fullnine.custom.clicklistener;

public interface UpdateClickListener {
    void update();
}
