/*
 * Lists lock profiles and lets the user apply, edit or delete them. Profiles reload on every
 * onStart through a ProfileLoader task, which is cancelled in onStop; onProfilesLoaded appends the
 * built-in default and system profiles and shows the list. The activity's floating action button
 * follows loading: it is hidden while a load runs and shown when the load finishes or when
 * scrolling reveals it. Applying a profile writes lock states through LockDatabase and sends the
 * PROFILE_APPLIED local broadcast, which AppList handles by reloading its app list.
 */
package com.ralroza.applock.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.ralroza.applock.R;
import com.ralroza.applock.activity.ProfileAppSelector;
import com.ralroza.applock.helper.LockDatabase;
import com.ralroza.applock.helper.ProfileLoader;
import com.ralroza.applock.helper.ScrollDirectionListener;
import com.ralroza.applock.model.Profile;
import com.ralroza.applock.widget.ProfileAdapter;
import com.ralroza.firebase.ads.InterstitialAds;

import java.util.List;

public class ProfileList extends BaseFragment implements ProfileLoader.ProfileListener, ProfileAdapter.ActionListener {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    private ProfileAdapter adapter;
    private AsyncTask loadTask;

    /**
     * onShow checks loadTask so that scrolling during a load cannot reveal the button early. Both
     * callbacks guard against a null activity.
     */
    private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
        @Override
        public void onShow() {
            // Show the fab only when loading is done
            if (loadTask == null && activity != null) {
                activity.updateFabVisibility(true);
            }
        }

        @Override
        public void onHide() {
            if (activity != null) {
                activity.updateFabVisibility(false);
            }
        }
    };

    /**
     * Called from every onStart, so each return to this screen reloads the profiles.
     */
    private void loadProfiles() {
        cancelLoadTask();
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        activity.updateFabVisibility(false);

        loadTask = new ProfileLoader(activity, this).execute();
    }

    private void cancelLoadTask() {
        if (loadTask != null) {
            if (!loadTask.isCancelled()) loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_profile_list;
    }

    /**
     * Applying goes through a confirmation dialog. The default profile locks everything, the
     * system profile unlocks everything, and any other profile passes its locked-app list to
     * updateLockedPackages.
     */
    @Override
    public void onItemClick(View view, final Profile profile) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.confirm)
                .setMessage(R.string.msg_confirm_activate_profile)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (profile.isDefaultProfile()) {
                            LockDatabase.getInstance(activity).lockAll();
                        } else if (profile.isSystemProfile()) {
                            LockDatabase.getInstance(activity).unlockAll();
                        } else {
                            LockDatabase.getInstance(activity).updateLockedPackages(profile.getLockedApps());
                        }

                        // Notify profile applying changes
                        final Intent intent = new Intent("com.ralroza.applock.PROFILE_APPLIED");
                        // Sent after the database write, so AppList's reload reads the new lock
                        // state.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                        activity.showInterstitialAd(null);
                    }
                }).setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onProfilesLoaded(@NonNull List<Profile> profiles) {
        // Cleared first so that isLoading and the scroll listener report the load as finished. The
        // two built-in profiles are placed after the loaded ones.
        loadTask = null;
        // Add default profile
        profiles.add(Profile.createDefaultProfile());
        // Add system profile
        profiles.add(Profile.createSystemProfile());

        adapter.replaceProfiles(profiles);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        activity.updateFabVisibility(true);
    }

    /**
     * True from loadProfiles until results arrive or the task is cancelled.
     */
    public boolean isLoading() {
        return loadTask != null;
    }

    /**
     * Built-in profiles have no menu, so a long press applies them; other profiles open their
     * menu. Always consumes the press.
     */
    @Override
    public boolean onItemLongClick(View view, Profile profile) {
        if (profile.isDefaultProfile() || profile.isSystemProfile()) {
            onItemClick(view, profile);
        } else {
            onMoreClick(view, profile);
        }
        return true;
    }

    @Override
    public void onMoreClick(View view, final Profile profile) {
        // Built-in profiles cannot be edited or deleted, so no menu opens for them.
        if (profile.isDefaultProfile() || profile.isSystemProfile()) {
            return;
        }

        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.inflate(R.menu.profile_popup);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.confirm)
                                .setMessage(R.string.msg_confirm_delete_profile)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deleted from the database and then from the adapter, so
                                        // the list matches storage without a reload.
                                        LockDatabase.getInstance(activity).deleteProfile(profile);
                                        adapter.removeProfile(profile);
                                        activity.showInterstitialAd(null);
                                    }
                                }).setNegativeButton(R.string.no, null)
                                .show();
                        return true;

                    case R.id.action_edit:
                        // The editor opens only from onInterstitialResult, whatever the value of shown.
                        activity.showInterstitialAd(new InterstitialAds.InterstitialListener() {
                            @Override
                            public void onInterstitialResult(boolean shown) {
                                activity.skipNextAppListReload();
                                startActivity(new Intent(activity, ProfileAppSelector.class)
                                        .putExtra("extra_profile", profile));
                            }
                        });
                        return true;
                }
                return false;
            }
        });

        popupMenu.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadProfiles();
    }

    @Override
    public void onStop() {
        // Cancelling here keeps a late result from touching the list while the fragment is
        // stopped.
        cancelLoadTask();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ProfileAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
    }
}
