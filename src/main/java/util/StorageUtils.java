/*
 * Gives the single folder, under the app's internal files directory, that holds wrong-attempt
 * pictures.
 */
package util;

import android.content.Context;

import java.io.File;

/**
 * Where the pictures taken on wrong unlock attempts are kept.
 */
public class StorageUtils {

  /**
   * The "thief" folder of the app's private files, created when missing. It is the folder that
   * res/xml/file_paths.xml shares through WtfFileProvider.
   */
  public static File getThiefDirectory(Context context) {
    File directory = new File(context.getFilesDir(), "thief");
    // The check runs on every call, so a removed folder is made again.
    if (!directory.exists()) {
      directory.mkdirs();
    }
    return directory;
  }
}
