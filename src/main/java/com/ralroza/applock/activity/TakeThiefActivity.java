/*
 * Manages the intruder-photo screen: a switch that turns the "take_thief" preference on or off,
 * the list of saved pictures, and the count of wrong attempts chosen in a settings dialog. Turning
 * the switch on requests the camera permission, and a grant stores true. A denial shows a dialog
 * that either opens the app's system settings, whose return rechecks the permission, or cancels
 * and turns the feature off. Pictures are loaded by a PictureLoadTask started on every onStart and
 * cancelled on onStop, with loadTask holding the running task. updateViews picks between the list,
 * a native ad and the empty text, and each picture offers share and delete through a popup menu.
 */
package com.ralroza.applock.activity;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.provider.WtfFileProvider;
import com.ralroza.applock.widget.ThiefPicturesAdapter;

import util.PictureLoadTask;
import util.StorageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import ads.NativeAdManager;

public class TakeThiefActivity extends BaseActivity
    implements PictureLoadTask.PictureLoadListener, ThiefPicturesAdapter.ThiefPictureListener {

  public RecyclerView recyclerView;
  public ProgressBar progressBar;
  public View emptyView;
  public FrameLayout nativeAdsContainer;
  public CompoundButton takeThiefSwitch;
  /**
   * Holds the running load, or null once it has finished or been cancelled; cancelLoadTask and
   * onPicturesLoaded both clear it.
   */
  public AsyncTask loadTask;
  public ThiefPicturesAdapter adapter;
  public NativeAdManager nativeAdManager;

  /**
   * Request codes of the app settings screen and of the camera permission request.
   */
  public static final int REQUEST_CAMERA_SETTINGS = 1;
  public static final int REQUEST_CAMERA_PERMISSION = 2;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The settings screen's result code is ignored; onAppSettingsResult checks the permission
    // itself instead.
    if (requestCode == REQUEST_CAMERA_SETTINGS) {
      onAppSettingsResult(resultCode);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_CAMERA_PERMISSION) {
      // An empty result array, as when the request is interrupted, counts as a denial.
      onPermissionResult(grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
  }

  private void onAppSettingsResult(int resultCode) {
    // A grant keeps the switch as the user left it, checked; only a refusal has to uncheck it to
    // match the stored false.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED) {
      PreferenceHelper.getInstance(this).putBoolean("take_thief", true);
    } else {
      PreferenceHelper.getInstance(this).putBoolean("take_thief", false);
      takeThiefSwitch.setChecked(false);
    }
  }

  public final void cancelLoadTask() {
    if (loadTask != null) {
      if (!loadTask.isCancelled()) {
        // cancel(true) also interrupts the task's thread. The reference is dropped either way, so
        // a second call does nothing.
        loadTask.cancel(true);
      }
      loadTask = null;
    }
  }

  public final void updateViews() {
    // There are three outcomes. A non-empty list shows only the list, and an empty list with a
    // loaded native ad shows the ad. Otherwise, or when loadInto returns false, the empty text
    // shows instead.
    if (adapter.isEmpty()) {
      recyclerView.setVisibility(View.GONE);
      if (nativeAdManager.isLoaded()) {
        nativeAdsContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if (!nativeAdManager.loadInto(nativeAdsContainer, R.layout.admob_native_ad_view)) {
          emptyView.setVisibility(View.VISIBLE);
          nativeAdsContainer.setVisibility(View.GONE);
        }
      } else {
        emptyView.setVisibility(View.VISIBLE);
        nativeAdsContainer.setVisibility(View.GONE);
      }
    } else {
      recyclerView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
      nativeAdsContainer.setVisibility(View.GONE);
    }
  }

  @Override
  public void onPicturesLoaded(List<String> pictures) {
    // Cleared first so a later cancelLoadTask does not act on the finished task.
    loadTask = null;
    adapter.setData(pictures);
    progressBar.setVisibility(View.GONE);
    updateViews();
  }

  @Override
  public void onPictureClick(View view, String pictureFileName) {
    // The shown flag is ignored, so the picture opens whether or not the interstitial appeared.
    showInterstitialAd(shown -> {
      ThiefPictureActivity.start(this, pictureFileName);
    });
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_take_thief);
    nativeAdManager = new NativeAdManager(this, new NativeAdManager.NativeAdListener() {
      @Override
      public void onAdFailed(NativeAdManager manager) {
        // A failed ad re-runs updateViews, so an empty screen falls back to the empty text.
        updateViews();
      }

      @Override
      public void onAdClicked(NativeAdManager manager) {
        // The store package is recorded through LockHelper, as this file does before each hand-off
        // to another app.
        LockHelper.saveLastLoadPackageName(TakeThiefActivity.this, "com.android.vending");
      }
    });
    recyclerView = findViewById(R.id.recycler_view);
    progressBar = findViewById(R.id.progress_bar);
    emptyView = findViewById(R.id.tv_empty);
    nativeAdsContainer = findViewById(R.id.fl_native_ads);
    takeThiefSwitch = findViewById(R.id.sc_take_thief);
    setSupportActionBar(findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    // The stored flag is trusted only while the camera permission is still held. Otherwise it is
    // forced to false, so revoking the permission in system settings turns the feature off here.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED) {
      takeThiefSwitch.setChecked(PreferenceHelper.getInstance(this).getBoolean("take_thief"));
    } else {
      takeThiefSwitch.setChecked(false);
      PreferenceHelper.getInstance(this).putBoolean("take_thief", false);
    }

    // A click listener, rather than a checked-change listener, reacts only to user taps. So the
    // setChecked calls elsewhere in this file never start a permission request, and isChecked
    // already holds the new state when it runs.
    takeThiefSwitch.setOnClickListener(this::onSwitchClick);
    adapter = new ThiefPicturesAdapter(this);
    adapter.setListener(this);
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);
  }

  private void onPermissionResult(Boolean granted) {
    if (granted) {
      PreferenceHelper.getInstance(this).putBoolean("take_thief", true);
    } else {
      // The dialog cannot be dismissed by back or an outside tap, so it ends either in the
      // settings screen or through onPermissionDialogCancel.
      new AlertDialog.Builder(this).setCancelable(false)
          .setTitle(R.string.warning)
          .setMessage(R.string.msg_camera_permission_denied)
          .setPositiveButton(R.string.ok, this::openAppSettings)
          .setNegativeButton(R.string.cancel, TakeThiefActivity::onNegativeClick)
          .setOnCancelListener(this::onPermissionDialogCancel)
          .show();
    }
  }

  private void onSwitchClick(View v) {
    if (takeThiefSwitch.isChecked()) {
      // Nothing is stored yet; the preference is written only once the permission result arrives.
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
          REQUEST_CAMERA_PERMISSION);
    } else {
      PreferenceHelper.getInstance(this).putBoolean("take_thief", false);
    }
  }

  private void onPermissionDialogCancel(DialogInterface dialog) {
    PreferenceHelper.getInstance(this).putBoolean("take_thief", false);
    takeThiefSwitch.setChecked(false);
  }

  public static void onNegativeClick(DialogInterface dialog, int which) {
    // cancel rather than dismiss, so the dialog's cancel listener runs and turns the feature off.
    dialog.cancel();
  }

  /**
   * The settings screen is opened for a result so that onAppSettingsResult rechecks the permission on
   * return.
   */
  private void openAppSettings(DialogInterface dialog, int which) {
    LockHelper.saveLastLoadPackageName(this, "com.android.settings");
    Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:" + getPackageName()));
    startActivityForResult(intent, REQUEST_CAMERA_SETTINGS);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.take_thief, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    nativeAdManager.destroy();
    adapter.release();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      case R.id.action_settings:
        new AlertDialog.Builder(this)
            .setTitle(R.string.take_photo_wrong_count)
            .setSingleChoiceItems(R.array.wrong_times,
                PreferenceHelper.getInstance(this).getInt("take_thief_wrong_times", 3) - 1,
                this::onWrongTimesSelected)
            .show();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void onWrongTimesSelected(DialogInterface dialog, int which) {
    PreferenceHelper.getInstance(this).putInt("take_thief_wrong_times", which + 1);
    dialog.dismiss();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The list is reloaded each time the screen becomes visible, so pictures added or deleted
    // elsewhere appear on return; any earlier load is cancelled first.
    progressBar.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
    emptyView.setVisibility(View.GONE);
    cancelLoadTask();
    loadTask = new PictureLoadTask(this, this);
    loadTask.execute();
  }

  @Override
  public void onStop() {
    // Cancelled here so a load still running is stopped while the screen is hidden and is no
    // longer held.
    cancelLoadTask();
    super.onStop();
  }

  @Override
  public void onPictureMenu(View view, String pictureFileName) {
    PopupMenu popupMenu = new PopupMenu(this, view);
    popupMenu.inflate(R.menu.popup_picture_thief);
    // Make icon show in menu
    try {
      // PopupMenu's declared field mPopup is read by reflection and setForceShowIcon(true) is
      // called on it. Any failure is printed and the menu shows without icons.
      Field[] fields = PopupMenu.class.getDeclaredFields();
      for (Field field : fields) {
        if ("mPopup".equals(field.getName())) {
          field.setAccessible(true);
          Object menuPopupHelper = field.get(popupMenu);
          Class<?> classPopupHelper = menuPopupHelper.getClass();
          Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
          setForceIcons.invoke(menuPopupHelper, true);
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    popupMenu.setOnMenuItemClickListener(item -> onPictureMenuItemClick(pictureFileName, item));
    popupMenu.show();
  }

  @Override
  public boolean onPictureLongClick(View view, String pictureFileName) {
    onPictureMenu(view, pictureFileName);
    return true;
  }

  private boolean onPictureMenuItemClick(String pictureFileName, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_share:
        LockHelper.saveLastLoadPackageName(this, "android");
        File pictureFile = new File(StorageUtils.getThiefDirectory(this), pictureFileName);
        WtfFileProvider.share(this, pictureFile);
        return true;
      case R.id.action_delete: {
        File pictureDeleted = new File(StorageUtils.getThiefDirectory(this), pictureFileName);
        // The list entry is removed only when the file was actually deleted.
        if (pictureDeleted.delete()) {
          adapter.remove(pictureFileName);
          updateViews();
        }
        return true;
      }
      case R.id.action_delete_all: {
        // Batching groups the removals into fewer change notifications to the list.
        adapter.getList().beginBatchedUpdates();
        // Walking from the last index down keeps removeItemAt from shifting the entries still to
        // visit. Missing entries are dropped without a delete, and files that fail to delete stay
        // listed.
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
          if (adapter.isMissing(i) || new File(StorageUtils.getThiefDirectory(this),
              adapter.getList().get(i)).delete()) {
            adapter.getList().removeItemAt(i);
          }
        }
        adapter.getList().endBatchedUpdates();
        updateViews();
        return true;
      }
    }
    return false;
  }
}
