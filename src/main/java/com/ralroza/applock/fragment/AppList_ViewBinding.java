/*
 * Binds AppList's three view fields to the inflated layout by id, and clears them again on unbind.
 */
package com.ralroza.applock.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.applock.R;

public class AppList_ViewBinding implements Unbinder {
    private AppList target;

    @UiThread
    public AppList_ViewBinding(AppList target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    /**
     * target is nulled on the first call, so a second unbind throws. The fragment's fields are
     * reset so it holds no destroyed views.
     */
    @Override
    @CallSuper
    public void unbind() {
        AppList target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.tvEmpty = null;
        target.progressBar = null;
    }
}
