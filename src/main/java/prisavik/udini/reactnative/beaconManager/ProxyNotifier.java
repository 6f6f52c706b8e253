/*
 * Process-wide BootstrapNotifier that receives AltBeacon monitoring callbacks through the
 * RegionBootstrap it builds. Each callback becomes a BeaconEvent that is passed to every
 * registered MonitorNotifier, such as BeaconManagerModule. When no notifier is registered, events
 * are buffered until sendBufferedEvents replays them. A region entry also starts BeaconJSService
 * when the app is not in the foreground and no headless task is running. Regions must be added
 * before createRegionBootstrap, which builds the bootstrap once and reuses it.
 */
package prisavik.udini.reactnative.beaconManager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;

import prisavik.udini.reactnative.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class ProxyNotifier implements BootstrapNotifier {

  private Context context;
  private RegionBootstrap regionBootstrap;
  /**
   * Regions handed to RegionBootstrap when createRegionBootstrap first runs.
   */
  private List<Region> regionsToBootstrap = new ArrayList<>();
  /**
   * Monitoring events held while every notifier slot is empty.
   */
  private List<BeaconEvent> bufferedEvents = new ArrayList<>();
  /**
   * Each list index serves as a subscription key. Removed notifiers leave null slots so that the
   * other keys stay valid.
   */
  private List<MonitorNotifier> notifiers = new ArrayList<>();
  private ForegroundNotificationProvider notificationProvider;

  public ProxyNotifier addRegionToBootstrap(Region region) {
    this.regionsToBootstrap.add(region);

    return this;
  }

  public ProxyNotifier addRegionsToBootstrap(List<Region> regions) {
    this.regionsToBootstrap.addAll(regions);

    return this;
  }

  /**
   * A notifier that is already present keeps its index. For example, with [A, null], adding B
   * returns 2 and adding A again returns 0.
   */
  public int addNotifier(MonitorNotifier notifier) {
    Log.d(BeaconManagerModule.LOG_TAG, "ADDING NOTIFIER");
    if (notifiers.contains(notifier)) {
      return notifiers.indexOf(notifier);
    }
    notifiers.add(notifier);
    return notifiers.indexOf(notifier);
  }

  /**
   * subKey must be an index that addNotifier returned; List.get throws IndexOutOfBoundsException
   * otherwise. The slot is emptied, not removed, so the other notifiers keep their indices.
   */
  public MonitorNotifier removeNotifier(int subKey) {
    if (this.notifiers.get(subKey) != null) {
      return this.notifiers.set(subKey, null);
    }
    return null;
  }

  public void setNotificationProvider(ForegroundNotificationProvider notificationProvider) {
      this.notificationProvider = notificationProvider;
  }

  public ForegroundNotificationProvider getNotificationProvider() {
      return notificationProvider;
  }

  public void startService(BeaconEvent event) {
    // Otherwise the event reaches JavaScript only through the notifiers or the buffer.
    if(!isAppOnForeground(this.context) && !BeaconJSService.isRunning()) { // check if app is in background and the service is not yet running
      // The wake lock is taken before the service starts, so the device stays awake until the
      // headless task runs.
      HeadlessJsTaskService.acquireWakeLockNow(context);
      Intent service = new Intent(this.context, BeaconJSService.class);

      Bundle bundle = new Bundle();
      Bundle region = new Bundle();
      // Needs an event with a region. Only didEnterRegion calls this method.
      region.putString("identifier", event.getRegion().getUniqueId());
      // Unlike the JS event map, a missing UUID, major or minor is left out of the bundle rather
      // than stored as null.
      if(event.getRegion().getId1() != null) {
        region.putString("uuid", event.getRegion().getId1().toString());
      }
      if(event.getRegion().getId2() != null)  {
        region.putInt("major", event.getRegion().getId2().toInt());
      }
      if(event.getRegion().getId3() != null) {
        region.putInt("minor", event.getRegion().getId3().toInt());
      }

      // The type is the enum name, which is "didEnter" on the one path that reaches here.
      bundle.putString("type", event.getEventType().toString());
      bundle.putBundle("region", region);

      service.putExtras(bundle);

      // An app in the background may only start a foreground service; BeaconJSService calls
      // startForeground when its task starts.
      context.startForegroundService(service);
    } else {
      Log.d(
          BeaconManagerModule.LOG_TAG,
          "App in the foreground or service is already running. Not starting service."
      );
    }
  }

  /**
   * Package-private. Other code obtains the shared instance through
   * getProxyNotifierForApplication.
   */
  ProxyNotifier(Context context) {
    this.context = context;
  }

  /**
   * Starts a new empty buffer, then replays the events in arrival order; with no notifiers they
   * are buffered again.
   */
  public void sendBufferedEvents() {
    List<BeaconEvent> events = bufferedEvents;
    // The buffer is swapped out before the replay, so events that sendEvent buffers again go into
    // the new list and not the one being looped over.
    bufferedEvents = new ArrayList<>();
    for(BeaconEvent event : events) {
      sendEvent(event);
    }
  }

  public boolean hasNotifiers() {
    // True when at least one slot is not null. For example, [A, null] has size 2 and one null, so
    // the result is true, while [null] gives false.
    return notifiers.size() > Collections.frequency(notifiers, null);
  }

  public void sendEvent(BeaconEvent event) {
    Log.d(BeaconManagerModule.LOG_TAG, event.getEventType().toString());
    if(hasNotifiers()) {
      // Notifiers receive each event in registration order, and null slots are skipped.
      for (MonitorNotifier notifier : notifiers) {
        if (notifier != null) {
          this.eventFor(notifier, event);
        }
      }
    } else {
      bufferedEvents.add(event);
    }
  }

  private void eventFor(MonitorNotifier notifier, BeaconEvent event) {
    // Only enter, exit and state events call the notifier. didRange and shouldExit cause no call.
    switch (event.getEventType()) {
      case didEnter:
        notifier.didEnterRegion(event.getRegion());
        break;
      case didExit:
        notifier.didExitRegion(event.getRegion());
        break;
      case didDetermineState:
        notifier.didDetermineStateForRegion(event.getState(), event.getRegion());
        break;
    }
  }

  @Override public Context getApplicationContext() {
    // The context comes from MainApplication.get(), not from the context given to the constructor.
    return MainApplication.get();
  }
    @Override public void didEnterRegion(Region region) {
    BeaconEvent event = BeaconEvent.builder().withEventType(BeaconEvent.Type.didEnter).withRegion(region).build();
    sendEvent(event);
    // The event is passed to the notifiers or the buffer first, and only then is the background
    // service considered.
    startService(event);
  }

  /**
   * Exits never start BeaconJSService.
   */
  @Override public void didExitRegion(Region region) {
    BeaconEvent event = BeaconEvent.builder().withEventType(BeaconEvent.Type.didExit).withRegion(region).build();
    sendEvent(event);
  }

  @Override public void didDetermineStateForRegion(int state, Region region) {
    Log.d(BeaconManagerModule.LOG_TAG, "Region state: " + state);
    BeaconEvent event = BeaconEvent.builder().withEventType(BeaconEvent.Type.didDetermineState).withRegion(region).withState(state).build();
    sendEvent(event);
  }

  //  Check if the app is in the foreground
  private boolean isAppOnForeground(Context context) {
    boolean appOnForeground = false;
    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // A missing ActivityManager or process list counts as not in the foreground, which lets
    // startService launch the service.
    if (activityManager == null) return appOnForeground;

    List<ActivityManager.RunningAppProcessInfo> appProcesses =
        activityManager.getRunningAppProcesses();
    if (appProcesses == null) return appOnForeground;

    final String packageName = context.getPackageName();

    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

      // Only the process whose name equals the package name counts, and it must have foreground
      // importance.
      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
          && appProcess.processName.equals(packageName)) {
        appOnForeground = true;
        break;
      }
    }

    return appOnForeground;
  }

    public RegionBootstrap createRegionBootstrap() throws Exception {
        // Built once on first call, so regions added afterwards are not used to build it.
        if (this.regionBootstrap == null) {
          if (regionsToBootstrap == null) {
            throw new Exception("Did not provide a region to create RegionBootstrap instance from. Please pass one or more regions into the ProxyNotifier constructor");
          }
            this.regionBootstrap = new RegionBootstrap(this, regionsToBootstrap);
        }
        return regionBootstrap;
    }

  protected static ProxyNotifier instance = null;
  /**
   * The first caller's context is kept, and contexts passed in later calls are ignored.
   */
  public static ProxyNotifier getProxyNotifierForApplication(Context applicationContext) {
    if (instance == null) {
      Log.d(BeaconManagerModule.LOG_TAG, "Creating new ProxyNotifier instance.");
      instance = new ProxyNotifier(applicationContext);
    }
    return instance;
  }

}
