/*
 * Shows the installed apps as a lockable list. reloadApps starts a LockInfoLoader task, and its
 * onLockInfosLoaded callback appends two category entries, fills the LockInfoAdapter, and then
 * requests native ads. A tap toggles lock state and writes it through LockDatabase. A long press
 * opens a per-app popup whose outbound actions set launchedExternalApp, so that onStart can clear
 * the stored last-load package name. A local broadcast receiver, registered in onViewCreated and
 * unregistered in onDestroyView, patches the list on install and removal and reloads it when a
 * profile is applied. The reloadEnabled flag lets one reload request be skipped, and onStart
 * re-arms it.
 */
package com.ralroza.applock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockDatabase;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.LockInfoLoader;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.model.LockInfo;
import com.ralroza.applock.widget.LockInfoAdapter;
import com.ralroza.firebase.AppUtils;
import com.ralroza.firebase.ads.NativeAds;

import java.util.ArrayList;
import java.util.List;

public class AppList extends BaseFragment implements LockInfoLoader.LockInfoListener, LockInfoAdapter.ItemClickListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    protected LockInfoAdapter adapter;
    private AsyncTask loadTask;
    private List<NativeAds> adLoaders;
    private MenuItem searchMenuItem;
    private boolean launchedExternalApp;

    /**
     * The receiver is registered only for the three local actions in onViewCreated. An empty or
     * null action returns early, because a switch on a null String would throw.
     */
    private BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "com.ralroza.applock.APP_INSTALLED":
                    LockInfo installedApp = intent.getParcelableExtra("lock_info");
                    adapter.addOrUpdateItem(installedApp, true);
                    break;

                case "com.ralroza.applock.APP_REMOVED":
                    LockInfo removedApp = intent.getParcelableExtra("lock_info");
                    adapter.removeItem(removedApp);
                    break;

                case "com.ralroza.applock.PROFILE_APPLIED":
                    // Reload apps for changes to take effect
                    reloadApps();
                    break;
            }
        }
    };

    /**
     * Writes one database row per entry, so an empty list writes nothing.
     */
    private void saveLockInfoList(List<LockInfo> lockInfos) {
        for (LockInfo lockInfo : lockInfos) {
            LockDatabase.getInstance(activity).updateLockInfo(lockInfo);
        }
    }

    /**
     * While the task runs, only the progress bar is visible; onLockInfosLoaded later restores the
     * list or the empty text. If a skip is pending, this call only re-arms reloadEnabled, so
     * exactly one request is dropped.
     */
    private void reloadApps() {
        if (reloadEnabled) {
            // Abandons any older load before the new one starts, so the adapter does not receive
            // results from two loaders.
            cancelLoadTask();
            progressBar.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
            loadTask = new LockInfoLoader(activity, this).execute();
        } else {
            // Reload apps next time
            reloadEnabled = true;
        }
    }

    /**
     * The field is cleared either way. loadNativeAds and skipNextReload read loadTask == null as
     * "no load in progress".
     */
    private void cancelLoadTask() {
        if (loadTask != null) {
            if (!loadTask.isCancelled()) loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_app_list;
    }

    /**
     * Category rows act on a whole group: the adapter flips that group and returns the entries it
     * changed, and each of them is saved. Any other row flips its own lock flag, saves it, and
     * then refreshes only that row.
     */
    @Override
    public void onItemClick(View view, LockInfo lockInfo) {
        if (lockInfo.isSensitiveCategory()) {
            List<LockInfo> selectedItems = adapter.toggleAllSensitive();
            saveLockInfoList(selectedItems);
        } else if (lockInfo.isGeneralCategory()) {
            List<LockInfo> selectedItems = adapter.toggleAllGeneral();
            saveLockInfoList(selectedItems);
        } else {
            lockInfo.setLocked(!lockInfo.isLocked());
            LockDatabase.getInstance(activity).updateLockInfo(lockInfo);
            adapter.updateItem(lockInfo);
        }
    }

    @Override
    public void onLockInfosLoaded(List<LockInfo> lockInfos) {
        // Cleared before loadNativeAds below, which returns early while loadTask is non-null.
        loadTask = null;

        // Add categories
        lockInfos.add(LockInfo.createSensitiveCategory());
        lockInfos.add(LockInfo.createGeneralCategory());

        // Update dataset
        adapter.setItems(lockInfos);

        progressBar.setVisibility(View.GONE);
        updateEmptyState();

        loadNativeAds();
    }

    /**
     * Skipped for pro users, while a load is running, and when fewer than 6 items are listed. For
     * example, 4 apps plus the 2 category rows make exactly 6, so ads load. One NativeAds loader
     * is created per slot reported by adapter.getAdCount(). A repeat call first destroys the
     * earlier loaders and strips their ads, so ads do not pile up.
     */
    public void loadNativeAds() {
        if ((activity != null && AppUtils.isProVersionPurchased((Context) activity)) || loadTask != null) {
            return;
        }

        if (adapter == null || adapter.getItemCount() < 6) {
            return;
        }

        final int adCount = adapter.getAdCount();
        if (adLoaders == null) {
            adLoaders = new ArrayList<>(adCount);
        } else {
            releaseNativeAds();
        }
        for (int i = 0; i < adCount; i++) {
            // Copied into a final so each listener places its ad at its own slot; with an adCount
            // of 3, the slots are 0, 1 and 2.
            final int index = i;
            final NativeAds nativeAds = new NativeAds(activity, new NativeAds.NativeAdListener() {

                @Override
                public void onNativeAdLoaded(NativeAds ad) {
                    // Show the ad unless the pro version was purchased
                    if (!AppUtils.isProVersionPurchased((Context) activity)) {
                        adapter.addAdItem(ad, index);
                    }
                }

                @Override
                public void onNativeAdDisplayed(NativeAds ad) {
                    // Records the Play Store package as the last one opened, as the other outbound
                    // actions do, so onStart clears it on return.
                    launchedExternalApp = true;
                    LockHelper.saveLastLoadPackageName(activity, "com.android.vending");
                }
            });
            adLoaders.add(nativeAds);
        }
    }

    /**
     * Category rows treat a long press as a tap, and app rows get a popup menu. Returning true
     * always consumes the long press.
     */
    @Override
    public boolean onItemLongClick(View view, final LockInfo lockInfo) {
        if (lockInfo.isSensitiveCategory() || lockInfo.isGeneralCategory()) {
            onItemClick(view, lockInfo);
        } else {
            PopupMenu popupMenu = new PopupMenu(activity, view);
            popupMenu.inflate(R.menu.item_app_popup);

            // FLAG_SYSTEM is one bit of the flags mask, so it is tested with & rather than
            // equality.
            if ((lockInfo.getAppInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // Hide these actions for system apps
                popupMenu.getMenu().removeItem(R.id.action_view_on_google_play);
                popupMenu.getMenu().removeItem(R.id.action_uninstall);
            }

            final String packageName = lockInfo.getPackageName();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_open_app:
                            // launchedExternalApp is set before startActivity so onStart sees it
                            // on return. It is set back to false when the package has no launcher
                            // intent or the start throws.
                            try {
                                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                                if (intent != null) {
                                    launchedExternalApp = true;
                                    LockHelper.saveLastLoadPackageName(activity, packageName);
                                    // NEW_TASK combined with CLEAR_TASK starts the target app in a
                                    // fresh task, clearing whatever that task held.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    launchedExternalApp = false;
                                }
                            } catch (Exception ignored) {
                                launchedExternalApp = false;
                            }
                            return true;

                        case R.id.action_app_info:
                            try {
                                launchedExternalApp = true;
                                LockHelper.saveLastLoadPackageName(activity, "com.android.settings");
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + packageName)));
                            } catch (Exception ignored) {
                                launchedExternalApp = false;
                            }

                            return true;

                        case R.id.action_uninstall:
                            try {
                                launchedExternalApp = true;
                                LockHelper.saveLastLoadPackageName(activity, "com.android.settings");
                                startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                                        Uri.parse("package:" + packageName)));
                            } catch (Exception ignored) {
                                launchedExternalApp = false;
                            }
                            return true;

                        case R.id.action_view_on_google_play:
                            // The boolean from openAppInStore becomes the flag directly, so a
                            // failed launch leaves nothing for onStart to clear.
                            launchedExternalApp = LockHelper.openAppInStore(activity, packageName);
                            return true;
                    }
                    // Menu ids not listed above are reported as unhandled.
                    return false;
                }
            });

            popupMenu.show();
        }
        return true;
    }

    /**
     * Destroys every loader and empties the list, but keeps the list object for the next
     * loadNativeAds call, and also removes the adapter's ad rows. Does nothing before ads were
     * first requested.
     */
    public void releaseNativeAds() {
        if (adLoaders != null) {
            for (NativeAds adLoader : adLoaders) {
                adLoader.destroy();
            }
            adLoaders.clear();

            if (adapter != null) {
                adapter.removeAds();
            }
        }
    }

    /**
     * A list holding only ads counts as empty: the empty text shows and search is hidden, since
     * there is nothing to filter. searchMenuItem stays null until the options menu has been
     * created, hence the checks.
     */
    protected void updateEmptyState() {
        if (adapter.allItemsAreAds()) {
            mRecyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            if (searchMenuItem != null) searchMenuItem.setVisible(false);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            if (searchMenuItem != null) searchMenuItem.setVisible(true);
        }
    }

    /**
     * True means the next reloadApps call loads; false makes that call skip once and then turn
     * back to true.
     */
    private boolean reloadEnabled = true;

    /**
     * Skips loading apps on the next reload request
     */
    public void skipNextReload() {
        // Only arms the skip when no load is running; during a load the request is dropped.
        if (loadTask == null) reloadEnabled = false;
    }

    public void refreshAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Don't reload anything on configuration changes
        skipNextReload();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.app_list, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.setFilter(s);
                // Scroll to top
                mRecyclerView.scrollToPosition(0);
                return true;
            }
        };
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // Lets the expanded search view use the full toolbar width instead of its default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // The query listener is attached only while search is expanded, so text changes outside
        // search mode never filter. Expanding enters selection mode, hides the empty text and
        // resets the filter. Collapsing undoes each of these and recomputes the empty state from
        // the full list.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.setOnQueryTextListener(queryListener);
                activity.enterSelectionMode();

                // Hide empty text
                tvEmpty.setVisibility(View.GONE);
                adapter.setFilter(null);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.setOnQueryTextListener(null);
                activity.exitSelectionMode();

                adapter.clearFilter();
                updateEmptyState();
                return true;
            }
        });

        // Hide search action if there are only ads on screen
        searchMenuItem.setVisible(adapter != null && !adapter.allItemsAreAds());
    }

    @Override
    public void onDestroyView() {
        cancelLoadTask();
        releaseNativeAds();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(packageChangeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back from the screen that skipNextReload was meant for: onStart reloads nothing, so the
        // skip ends here instead of swallowing a later PROFILE_APPLIED reload.
        reloadEnabled = true;
        // The stored name is cleared only when one of this fragment's outbound actions set the
        // flag.
        if (launchedExternalApp) {
            // Clear last load package name
            PreferenceHelper.getInstance(activity).remove("last_load_package_name");
            launchedExternalApp = false;
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new LockInfoAdapter(activity);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralroza.applock.APP_INSTALLED");
        intentFilter.addAction("com.ralroza.applock.APP_REMOVED");
        intentFilter.addAction("com.ralroza.applock.PROFILE_APPLIED");
        LocalBroadcastManager.getInstance(activity).registerReceiver(packageChangeReceiver, intentFilter);

        reloadApps();
    }
}
