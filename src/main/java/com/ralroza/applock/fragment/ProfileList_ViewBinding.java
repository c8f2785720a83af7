/*
 * Binds ProfileList's recycler view and progress bar to the inflated layout by id, and nulls both
 * on unbind. A second unbind throws because the first one clears the target reference.
 */
package com.ralroza.applock.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.applock.R;

public class ProfileList_ViewBinding implements Unbinder {
    private ProfileList target;

    @UiThread
    public ProfileList_ViewBinding(ProfileList target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfileList target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.progressBar = null;
    }
}
