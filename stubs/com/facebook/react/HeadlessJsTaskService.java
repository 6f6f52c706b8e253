// Stand-in for React Native, whose bridge is native code that can't run on a JVM: a service that
// runs a headless JS task for each start whose config is not null. Running a task is logging its
// key and data; the tasks finish when the service is destroyed.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class HeadlessJsTaskService extends Service {
  private static int lastTaskId;
  private static PowerManager.WakeLock wakeLock;
  private final List<Integer> activeTasks = new ArrayList<>();

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig config = getTaskConfig(intent);
    if (config == null) {
      return START_NOT_STICKY;
    }
    int taskId = ++lastTaskId;
    activeTasks.add(taskId);
    Log.i("ReactNativeJS", "Running headless task " + config.getTaskKey() + " " + config.getData());
    onHeadlessJsTaskStart(taskId);
    return START_REDELIVER_INTENT;
  }

  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    return null;
  }

  public void onHeadlessJsTaskStart(int taskId) {
  }

  public void onHeadlessJsTaskFinish(int taskId) {
    activeTasks.remove(Integer.valueOf(taskId));
    if (activeTasks.isEmpty()) {
      stopSelf();
    }
  }

  @Override
  public void onDestroy() {
    for (Integer taskId : new ArrayList<>(activeTasks)) {
      onHeadlessJsTaskFinish(taskId);
    }
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public static void acquireWakeLockNow(Context context) {
    if (wakeLock == null || !wakeLock.isHeld()) {
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      wakeLock = powerManager.newWakeLock(
          PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService.class.getCanonicalName());
      wakeLock.setReferenceCounted(false);
      wakeLock.acquire();
    }
  }
}
