/*
 * Receives a pull-to-refresh frame's UI events: reset, prepare, begin and completion of a refresh,
 * plus position changes carrying touch state, status, current and last position, and scales.
 */
package com.lanrelio.nursingclient.view.ptr;

public interface PtrUIHandler {
     void onUIReset(PtrFrameLayout frame);

     void onUIRefreshPrepare(PtrFrameLayout frame);

     void onUIRefreshBegin(PtrFrameLayout frame);

     void onUIRefreshComplete(PtrFrameLayout frame);

     void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int currentPos, int lastPos, float scale, float moreScale);
}
