/*
 * Lets a pull-to-refresh frame ask whether a refresh may start, then start it.
 */
package com.lanrelio.nursingclient.view.ptr;

import android.view.View;

public interface PtrHandler {

     boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    void onRefreshBegin(final PtrFrameLayout frame);
}
