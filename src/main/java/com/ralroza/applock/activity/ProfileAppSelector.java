/*
 * onCreate reads the optional profile, sets up the toolbar and the adapter, and starts
 * LockInfoLoader. onLockInfosLoaded sets each app's mark from profile membership and appends the
 * two category rows. Clicks toggle marks inside the adapter. onSaveClicked writes
 * adapter.getSelectedItems() to LockDatabase. loadTask links these steps: it is non-null from the
 * start of the load until the loaded callback, and both save and onDestroy check it.
 */
package com.ralroza.applock.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockDatabase;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.LockInfoLoader;
import com.ralroza.applock.model.LockInfo;
import com.ralroza.applock.model.Profile;
import com.ralroza.applock.widget.LockInfoAdapter;

import java.util.List;

/**
 * Creates a profile, or edits the one passed as "extra_profile": a name and the apps it locks.
 * In this list a lock mark means "in this profile"; the lock table itself is not touched.
 */
public class ProfileAppSelector extends BaseActivity implements LockInfoLoader.LockInfoListener, LockInfoAdapter.ItemClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.til_profile_name)
    TextInputLayout tilProfileName;
    @BindView(R.id.et_profile_name)
    EditText etProfileName;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    private LockInfoAdapter adapter;
    /**
     * The profile being edited, or null when a new one is created.
     */
    private Profile profile;
    /**
     * Non-null while the app list is loading; saving waits for it.
     */
    private AsyncTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_app_selector);
        // Null for a new profile; that alone later chooses between add and update.
        profile = getIntent().getParcelableExtra("extra_profile");

        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(profile == null ? R.string.new_profile : R.string.edit_profile);
        // The name is filled only on first creation; after a recreation the EditText restores
        // whatever the user typed.
        if (profile != null && savedInstanceState == null) {
            etProfileName.setText(profile.getName());
        }

        adapter = new LockInfoAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // execute returns the task; keeping it lets save detect an unfinished load and lets
        // onDestroy cancel it.
        loadTask = new LockInfoLoader(this, this).execute();
    }

    /**
     * Each app is marked when it belongs to the edited profile, whatever its state in the lock
     * table.
     */
    @Override
    public void onLockInfosLoaded(List<LockInfo> lockInfos) {
        loadTask = null;
        for (LockInfo lockInfo : lockInfos) {
            // With no profile every app starts unmarked; otherwise an app is marked exactly when
            // the profile's locked apps contain its package.
            lockInfo.setLocked(profile != null
                    && LockHelper.hasLockedPackage(profile.getLockedApps(), lockInfo.getPackageName()));
        }
        // The category rows are added after the loop, so the membership check never sets their
        // marks.
        lockInfos.add(LockInfo.createSensitiveCategory());
        lockInfos.add(LockInfo.createGeneralCategory());
        adapter.setItems(lockInfos);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, LockInfo lockInfo) {
        // A category row toggles its whole group in the adapter rather than its own mark.
        if (lockInfo.isSensitiveCategory()) {
            adapter.toggleAllSensitive();
        } else if (lockInfo.isGeneralCategory()) {
            adapter.toggleAllGeneral();
        } else {
            lockInfo.setLocked(!lockInfo.isLocked());
            adapter.updateItem(lockInfo);
        }
    }

    @Override
    public boolean onItemLongClick(View view, LockInfo lockInfo) {
        // A long press acts like a click and consumes the event.
        onItemClick(view, lockInfo);
        return true;
    }

    /**
     * An empty name is refused with a message. Otherwise the marked apps are saved as a new
     * profile or over the edited one, and the screen closes.
     */
    @OnClick(R.id.btn_save)
    void onSaveClicked() {
        final String name = etProfileName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            tilProfileName.setError(getString(R.string.msg_profile_name_empty));
            return;
        }
        // Clears an earlier name error once the name is valid.
        tilProfileName.setError(null);
        // A save tapped before the list arrives does nothing, since the adapter has no marks to
        // save yet.
        if (loadTask != null) {
            return;
        }

        // Editing reuses the passed object, so it is that object, with the new name and apps, that
        // goes to updateProfile.
        final Profile target = profile != null ? profile : new Profile();
        target.setName(name);
        target.setLockedApps(adapter.getSelectedItems());
        if (profile != null) {
            LockDatabase.getInstance(this).updateProfile(target);
        } else {
            LockDatabase.getInstance(this).addProfile(target);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // Stops a load still running when the screen goes away.
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }
}
