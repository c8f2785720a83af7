/*
 * Shared base for the app's list fragments. It keeps the host as a MainActivity, inflates the
 * layout the subclass names, and ties view binding to the view lifecycle: annotated subclass
 * fields are set in onCreateView and cleared in onDestroyView.
 */
package com.ralroza.applock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralroza.applock.activity.MainActivity;

public abstract class BaseFragment extends Fragment {
    private Unbinder unbinder;
    protected MainActivity activity;

    @LayoutRes
    protected abstract int getLayoutResource();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the fragment is attached to any host other than MainActivity.
        activity = (MainActivity) context;
    }

    @NonNull
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Subclasses that override this must call super, or their bound views stay referenced.
        unbinder.unbind();
        super.onDestroyView();
    }
}
