/*
 * Drives the app from its launcher entry through up to five of its own screens in one test, and
 * exposes runPendingJobs to other tests. start() finds each screen's class, following an activity
 * alias to its target, and builds it with the intent that opened it. It then runs any queued
 * JobIntentService work and prints the visible texts. The next started activity of this package
 * becomes the next screen; intents for other packages are printed and skipped. The loop ends when
 * no screen of its own is started, or after five screens.
 */
package com.ralroza.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would, with Robolectric as its host: resolves the manifest's
 * MAIN/LAUNCHER activity, starts it, runs the work the app enqueues with JobIntentService (which
 * Robolectric records but never runs) and follows the app's own screens, printing the texts of
 * each. Run it with {@code mvn -B -q test -Dtest=Launcher}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    // The launcher entry must resolve. If none does, activityInfo is read from null and the test
    // fails here.
    ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
    intent.setClassName(info.packageName, info.name);
    // The cap of five ends the loop when screens keep starting one another.
    for (int screens = 0; intent != null && screens < 5; screens++) {
      String name = intent.getComponent().getClassName();
      ActivityInfo target = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
      // For an activity alias, targetActivity names the real class. The alias name itself has no
      // class to load.
      Class<?> activityClass = Class.forName(target.targetActivity != null ? target.targetActivity : name);
      Activity activity = Robolectric.buildActivity(activityClass.asSubclass(Activity.class), intent)
          .setup().get();
      // Jobs run after setup, so work queued while the screen was being created is done before its
      // texts are printed.
      runPendingJobs(app);
      System.out.println("[" + activityClass.getSimpleName() + "]");
      for (String text : texts(activity.getWindow().getDecorView())) {
        System.out.println("  " + text);
      }
      intent = nextOwnActivity(app);
    }
  }

  /**
   * Does the host's part for JobIntentService: each pending job's service is created and its
   * work handled, as the system's job scheduler would. Robolectric keeps no enqueued work item,
   * so each job gets an empty Intent, which is what this app enqueues.
   */
  public static void runPendingJobs(Context context) throws Exception {
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    // The list is copied first because each job is cancelled inside the loop.
    for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
      // The job is cancelled before it runs, so a job enqueued again during its work stays pending
      // for the next call.
      scheduler.cancel(job.getId());
      Class<? extends JobIntentService> serviceClass =
          Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class);
      JobIntentService service = Robolectric.buildService(serviceClass).create().get();
      // onHandleWork is protected and declared on JobIntentService, so it is reached through
      // reflection there and dispatched to the subclass.
      Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
      onHandleWork.setAccessible(true);
      onHandleWork.invoke(service, new Intent());
      service.onDestroy();
    }
    // Runs main-looper work posted by the jobs, such as local broadcasts, before returning.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Intent nextOwnActivity(Application app) {
    Intent next;
    // Drains the started-activity queue up to the first intent aimed at this app's package.
    // Everything before it is only printed.
    while ((next = shadowOf(app).getNextStartedActivity()) != null) {
      if (next.getComponent() != null
          && app.getPackageName().equals(next.getComponent().getPackageName())) {
        return next;
      }
      System.out.println("  -> " + next);
    }
    return null;
  }

  private static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    // A view that is invisible or gone is skipped together with all of its children.
    if (view.getVisibility() != View.VISIBLE) {
      return texts;
    }
    // Empty texts are left out. Texts are collected depth-first, in child order.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return texts;
  }
}
