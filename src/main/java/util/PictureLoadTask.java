/*
 * Collects the names of the plain files in the thief folder on AsyncTask's background thread, then
 * hands the list to the listener on the main thread.
 */
package util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the file names of the thief folder off the main thread. A cancelled task reports nothing.
 * Its parameters are Object, since callers hold it as a raw AsyncTask, whose execute() passes an
 * Object[].
 */
public class PictureLoadTask extends AsyncTask<Object, Void, List<String>> {

  private final Context context;
  private final PictureLoadListener listener;

  public PictureLoadTask(Context context, PictureLoadListener listener) {
    // Keeps only the application context, so a running task holds no reference to an activity.
    this.context = context.getApplicationContext();
    this.listener = listener;
  }

  @Override
  protected List<String> doInBackground(Object... params) {
    List<String> pictures = new ArrayList<>();
    // Getting the folder may create it. listFiles returns null when the folder cannot be read, and
    // that case yields an empty list, never null.
    File[] files = StorageUtils.getThiefDirectory(context).listFiles();
    if (files != null) {
      for (File file : files) {
        // Subfolders are skipped. Only bare names are kept, in whatever order listFiles returns
        // them.
        if (file.isFile()) {
          pictures.add(file.getName());
        }
      }
    }
    return pictures;
  }

  @Override
  protected void onPostExecute(List<String> pictures) {
    // With no listener, the result is dropped.
    if (listener != null) {
      listener.onPicturesLoaded(pictures);
    }
  }

  public interface PictureLoadListener {
    void onPicturesLoaded(List<String> pictures);
  }
}
