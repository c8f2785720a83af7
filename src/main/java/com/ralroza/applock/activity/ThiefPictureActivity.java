/*
 * Shows one saved intruder picture full screen, named by the "extra_file_name" extra and resolved
 * inside the thief directory. The name carries the capture time before its first "_" and the
 * package name between that "_" and the last ".". onCreate uses these for the date line and for
 * the app's label and icon. A confirmed single tap toggles the toolbar and bottom group, and the
 * menu shares or deletes this one file.
 */
package com.ralroza.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.PackageFlags;
import com.ralroza.applock.provider.WtfFileProvider;
import com.ralroza.applock.widget.TouchImageView;

import util.StorageUtils;

import java.io.File;
import java.text.DateFormat;

public class ThiefPictureActivity extends BaseActivity {

  /**
   * Flipped on each confirmed single tap; starts true with the bars shown.
   */
  public boolean barsVisible = true;
  public File pictureFile;

  public static void start(Context context, String pictureName) {
    Intent intent = new Intent(context, ThiefPictureActivity.class);
    // The extra key must match the one onCreate reads.
    intent.putExtra("extra_file_name", pictureName);
    context.startActivity(intent);
  }

  /**
   * Falls back to the file's last-modified time on any failure. A name without "_" makes
   * substring(0, -1) throw. pictureFile must be set first.
   */
  public final long parseTimestamp(String pictureName) {
    try {
      // Example: "123_com.foo.bar.jpg" gives index 3 and timestamp 123.
      int i = pictureName.indexOf("_");
      String timestamp = pictureName.substring(0, i);
      return Long.parseLong(timestamp);
    } catch (Exception e) {
      return pictureFile.lastModified();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_thief_picture);
    String pictureName = getIntent().getStringExtra("extra_file_name");
    // Without a name there is no file to show, so the activity closes before touching any view.
    if (pictureName == null) {
      finish();
      return;
    }
    pictureFile = new File(StorageUtils.getThiefDirectory(this), pictureName);
    View bottomGroup = findViewById(R.id.group_bottom);
    View appBar = findViewById(R.id.app_bar);
    TouchImageView pictureView = findViewById(R.id.thief_picture);
    ImageView appIconView = findViewById(R.id.app_icon);
    TextView descView = findViewById(R.id.tv_thief_picture_desc);
    TextView timeView = findViewById(R.id.tv_date);
    setSupportActionBar(findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    // SIZE_ORIGINAL loads the image at full resolution rather than scaled to the view. The loading
    // drawable stands in both while loading and on error.
    Glide.with(this)
        .load(pictureFile)
        .apply(new RequestOptions().placeholder(R.drawable.ic_loading_black)
            .error(R.drawable.ic_loading_black)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
        .into(pictureView);

    pictureView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        barsVisible = !barsVisible;
        if (barsVisible) {
          bottomGroup.setVisibility(View.VISIBLE);
          appBar.setVisibility(View.VISIBLE);
        } else {
          bottomGroup.setVisibility(View.GONE);
          appBar.setVisibility(View.GONE);
        }
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        // Double taps are not consumed here.
        return false;
      }

      @Override
      public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
      }
    });
    // Stays empty when the lookup below fails, leaving the description with an empty bold part and
    // the icon unchanged.
    String appName = "";
    try {
      PackageManager pm = getPackageManager();
      // The package name sits between the first "_" and the extension
      int i = pictureName.indexOf("_");
      int j = pictureName.lastIndexOf(".");
      // For "123_com.foo.bar.jpg", i is 3 and j is 15, giving "com.foo.bar".
      String packageName = pictureName.substring(i + 1, j);
      ApplicationInfo info = pm.getApplicationInfo(packageName, PackageFlags.UNINSTALLED_PACKAGES_FLAG);
      appName = pm.getApplicationLabel(info).toString();
      appIconView.setImageDrawable(pm.getApplicationIcon(info));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // DateFormat.getInstance uses the locale's short date and time style.
    timeView.setText(DateFormat.getInstance().format(parseTimestamp(pictureName)));
    SpannableStringBuilder builder = new SpannableStringBuilder().append(
        getString(R.string.thief_picture_desc)).append(" ");
    SpannableString spannableString = new SpannableString(appName);
    // The bold span covers the whole app name and is zero-length when the name is empty.
    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, appName.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.append(spannableString);
    descView.setText(builder, TextView.BufferType.SPANNABLE);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.popup_picture_thief, menu);
    // The viewer shows a single picture, so delete-all from the shared menu is hidden.
    menu.findItem(R.id.action_delete_all).setVisible(false);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      case R.id.action_share:
        LockHelper.saveLastLoadPackageName(this, "android");
        WtfFileProvider.share(this, pictureFile);
        return true;
      case R.id.action_delete:
        // The screen closes only after a successful delete. The list screen reloads in onStart on
        // return, so the removed picture drops from it.
        if (pictureFile.delete()) {
          finish();
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
