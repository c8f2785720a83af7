/*
 * Turns RecyclerView scroll deltas into show and hide callbacks, hiding after more than 100 pixels
 * of downward scroll while visible and showing after more than 50 upward while hidden.
 */
package com.ralroza.applock.helper;

import android.support.v7.widget.RecyclerView;

public abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {

    private int scrollOffset = 0;
    private boolean visible = true;

    public abstract void onShow();

    public abstract void onHide();

    @Override
    public void onScrolled(final RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);

        // Visibility toggle
        if (visible && scrollOffset > 100) {
            onHide();
            visible = false;
            scrollOffset = 0;
        } else if (!visible && scrollOffset < -50) {
            onShow();
            visible = true;
            scrollOffset = 0;
        }

        // Only accumulate scrolling that moves toward the next toggle
        if ((visible && dy > 0) || (!visible && dy < 0)) {
            scrollOffset += dy;
        }
    }
}
