/*
 * Tests what a region entry does depending on whether the app is in the foreground. enter() sets
 * the importance of the app's own process and then calls every registered monitoring notifier,
 * which is how AltBeacon reports an entry. A background entry is expected to queue a start of
 * BeaconJSService with the region in a bundle and to hold a wake lock. startService() runs the
 * service from that queued intent. Its output is then checked through the headless-task log line
 * and the foreground notification.
 */
package prisavik.udini.reactnative.beaconManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.Collections;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

import prisavik.udini.reactnative.MainActivity;

public class BackgroundEntryTest extends LaunchedApp {
  /**
   * The region has major 7 and no minor, so the bundle and the JSON are expected to carry "major"
   * but no "minor".
   */
  private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
  private static final Region REGION =
      new Region("shop", Identifier.parse(UUID), Identifier.parse("7"), null);

  private static ShadowApplication app() {
    return shadowOf(RuntimeEnvironment.getApplication());
  }

  /** Region entry as AltBeacon reports it, with the app's process of the given importance. */
  private static void enter(int importance, Region region) {
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
    // The process is matched to the app by its package name, so this entry is the app's own
    // importance.
    process.processName = RuntimeEnvironment.getApplication().getPackageName();
    process.importance = importance;
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
        .setProcesses(Collections.singletonList(process));
    for (MonitorNotifier notifier : beaconManager().getMonitoringNotifiers()) {
      notifier.didEnterRegion(region);
    }
  }

  /** Runs BeaconJSService on what region entry in the background started. */
  private static ServiceController<BeaconJSService> startService() {
    enter(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED, REGION);
    Intent intent = app().getNextStartedService();
    // startId 1 is the first start; the later startCommand(0, 2) is a second start of the same
    // service.
    return Robolectric.buildService(BeaconJSService.class, intent).create().startCommand(0, 1);
  }

  @Test
  public void entryStartsTheServiceOnlyInTheBackground() {
    enter(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, REGION);
    // A foreground entry queues no service start.
    assertNull(app().getNextStartedService());

    enter(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED, REGION);
    Intent intent = app().getNextStartedService();
    assertEquals(BeaconJSService.class.getName(), intent.getComponent().getClassName());
    assertEquals("didEnter", intent.getStringExtra("type"));
    Bundle region = intent.getBundleExtra("region");
    assertEquals("shop", region.getString("identifier"));
    assertEquals(UUID, region.getString("uuid"));
    assertEquals(7, region.getInt("major"));
    assertFalse(region.containsKey("minor"));
    PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
    // The wake lock is released here so that the next entry in this test begins with none held.
    assertTrue(wakeLock.isHeld());
    wakeLock.release();

    // A region without a UUID leaves it out, as it does a missing major or minor.
    enter(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED,
        new Region("any", null, null, null));
    // A region with every identifier null yields a bundle that has only "identifier".
    region = app().getNextStartedService().getBundleExtra("region");
    assertEquals("any", region.getString("identifier"));
    assertFalse(region.containsKey("uuid"));
    ShadowPowerManager.getLatestWakeLock().release();
  }

  @Test
  public void serviceRunsOneTaskInTheForeground() throws Exception {
    ServiceController<BeaconJSService> controller = startService();
    String task = "Running headless task BeaconHandler ";
    // Exactly one headless task ran, and its key is BeaconHandler.
    assertEquals(1, logged("ReactNativeJS").size());
    assertTrue(logged("ReactNativeJS").get(0).startsWith(task));
    // The data after the prefix is JSON, and it matches the intent's bundle converted to a map.
    JSONObject data = new JSONObject(logged("ReactNativeJS").get(0).substring(task.length()));
    assertEquals("didEnter", data.getString("type"));
    JSONObject region = data.getJSONObject("region");
    assertEquals("shop", region.getString("identifier"));
    assertEquals(UUID, region.getString("uuid"));
    assertEquals(7, region.getInt("major"));
    assertFalse(beaconManager().getBackgroundMode());
    Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
    Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class),
        opens.getComponent());

    controller.startCommand(0, 2);
    // A second start while the first task is active runs no new task; the log still has one line.
    assertEquals(1, logged("ReactNativeJS").size());

    controller.destroy();
    assertTrue(beaconManager().getBackgroundMode());
    // After destroy the service reports that it is not running.
    assertFalse(BeaconJSService.isRunning());
  }

  @Test
  public void mainActivityStopsTheRunningService() {
    ServiceController<BeaconJSService> controller = startService();
    // Launching MainActivity while the service runs queues a stop of BeaconJSService.
    launch();
    assertEquals(BeaconJSService.class.getName(),
        app().getNextStoppedService().getComponent().getClassName());
    controller.destroy();
  }
}
