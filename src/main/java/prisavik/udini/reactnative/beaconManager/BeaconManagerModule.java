/*
 * React Native module "BeaconManager" that connects AltBeacon scanning to JavaScript. Monitoring
 * callbacks reach it through the shared ProxyNotifier, where startMonitor registers this module as
 * a MonitorNotifier. Ranging callbacks come straight from BeaconManager once bind has connected
 * and onBeaconServiceConnect has added the range notifier. Every callback becomes a BeaconEvent,
 * which MapUtils turns into a WritableMap and which is emitted through the device event emitter
 * under the event type's name. Each JavaScript method resolves its promise with null, or rejects
 * it when ranging throws RemoteException.
 */
package prisavik.udini.reactnative.beaconManager;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;

class BeaconManagerModule extends ReactContextBaseJavaModule
    implements BootstrapNotifier, RangeNotifier, BeaconConsumer {

  static final String LOG_TAG = "BeaconManagerModule";

  private static final String NAME = "BeaconManager";
  private static final String BEACON_LAYOUT = "m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24";

  private Context appContext;
  private ReactApplicationContext reactContext;

  private BeaconManager beaconManager;
  /**
   * Index that ProxyNotifier.addNotifier returned in startMonitor, and the key stopMonitor uses to
   * empty that slot.
   */
  private int subKey;

  public static final String INSIDE = "INSIDE";
  public static final String OUTSIDE = "OUTSIDE";
  public static final String UNKNOWN = "UNKNOWN";

  BeaconManagerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    this.appContext = reactContext.getApplicationContext();
    this.beaconManager = BeaconManager.getInstanceForApplication(appContext);
    // AltBeacon parses only its own layout by default; without this it detects no iBeacon.
    this.beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(BEACON_LAYOUT));
    // Binding is asynchronous, so ranging callbacks can arrive only after onBeaconServiceConnect
    // has run.
    this.beaconManager.bind(this);
  }

  @Override public String getName() {
    return NAME;
  }

  @ReactMethod
  public void closeRunningServices(String identifier, Promise promise){
    // MapUtils.mapFromEvent adds no fields for shouldExit, so JavaScript receives the "shouldExit"
    // event with an empty map and without the identifier.
    BeaconEvent shouldExitEvent = BeaconEvent.builder().withEventType(BeaconEvent.Type.shouldExit).withServiceIdentifier(identifier).build();
    sendEvent(shouldExitEvent);
    promise.resolve(null);
  }

  @ReactMethod
  public void setBackgroundMode(boolean background, Promise promise) {
    // BeaconJSService also switches this mode when its headless task starts and finishes, so the
    // last caller wins.
    beaconManager.setBackgroundMode(background);
    promise.resolve(null);
  }

  @ReactMethod
  public void startMonitor(Promise promise) {
    startMonitor();
    promise.resolve(null);
  }

  @ReactMethod
  public void stopMonitor(Promise promise) {
    stopMonitor();
    promise.resolve(null);
  }

  /**
   * Monitoring events that arrived while no notifier was registered stay buffered until this is
   * called. Call it after startMonitor, otherwise ProxyNotifier buffers them again.
   */
  @ReactMethod
  public void getBufferedEvents(Promise promise) {
    Log.d(LOG_TAG, "Getting buffered events");
    ProxyNotifier proxyNotifier = ProxyNotifier.getProxyNotifierForApplication(appContext);
    proxyNotifier.sendBufferedEvents();
    promise.resolve(null);
  }

  /**
   * JavaScript passes minor before major, and createRegion receives them in its own order. A value
   * of -1 leaves that identifier as a wildcard. For example, minor -1 and major 5 gives a region
   * with major 5 and any minor.
   */
  @ReactMethod
  public void startRanging(String regionIdentifier,
      String uuid,
      int minor,
      int major,
      Promise promise) {
    try {
      startRanging(createRegion(regionIdentifier, uuid, major, minor));
      promise.resolve(null);
    } catch (RemoteException e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void stopRanging(String regionIdentifier,
      String uuid,
      int minor,
      int major,
      Promise promise) {
    try {
      stopRanging(createRegion(regionIdentifier, uuid, major, minor));
      promise.resolve(null);
    } catch (RemoteException e) {
      promise.reject(e);
    }
  }

  private void startMonitor() {
    Log.d(LOG_TAG, "Start monitor");
    ProxyNotifier proxyNotifier = ProxyNotifier.getProxyNotifierForApplication(appContext);
    // Calling this again without stopMonitor returns the same index, because addNotifier finds
    // this module already in the list.
    this.subKey = proxyNotifier.addNotifier(this);
  }

  private void stopMonitor() {
    Log.d(LOG_TAG, "Stop monitor");
    ProxyNotifier proxyNotifier = ProxyNotifier.getProxyNotifierForApplication(appContext);
    // The slot is set to null. Later monitoring events go to the other notifiers, or into the
    // buffer when none are left.
    proxyNotifier.removeNotifier(this.subKey);
  }

  private void startRanging(Region region) throws RemoteException {
    Log.d(LOG_TAG, "Start Ranging - " + region.toString());
    // Results arrive in didRangeBeaconsInRegion roughly once per scan cycle until stopRanging is
    // called with an equal region.
    this.beaconManager.startRangingBeaconsInRegion(region);
  }

  private void stopRanging(Region region) throws RemoteException {
    Log.d(LOG_TAG, "Stop Ranging - " + region.toString());
    this.beaconManager.stopRangingBeaconsInRegion(region);
  }

  // BootstrapNotifier

  @Override public Context getApplicationContext() {
    // RegionBootstrap and the BeaconConsumer binding both take their context from here.
    return appContext;
  }

  // Monitoring notifier

  @Override public void didEnterRegion(Region region) {
    BeaconEvent event = BeaconEvent.builder().withEventType(BeaconEvent.Type.didEnter).withRegion(region).build();
    sendEvent(event);
  }

  @Override public void didExitRegion(Region region) {
    BeaconEvent event = BeaconEvent.builder().withEventType(BeaconEvent.Type.didExit).withRegion(region).build();
    sendEvent(event);
  }

  /**
   * state is a MonitorNotifier constant that MapUtils.stateForInteger turns into INSIDE, OUTSIDE
   * or UNKNOWN.
   */
  @Override public void didDetermineStateForRegion(int state, Region region) {
    BeaconEvent event = BeaconEvent.builder().withEventType(BeaconEvent.Type.didDetermineState).withRegion(region).withState(state).build();
    sendEvent(event);
  }

  // Ranging notifier

  @Override public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
    // Copied into a list because the builder's withBeacons wraps a List in an unmodifiable view.
    List<Beacon> beaconList = new ArrayList<Beacon>(beacons);
    BeaconEvent event = BeaconEvent.builder().withEventType(BeaconEvent.Type.didRange).withBeacons(beaconList).withRegion(region).build();
    sendEvent(event);
  }

  @Override public void onBeaconServiceConnect() {
    this.beaconManager.addRangeNotifier(this);
  }

  @Override public void onCatalystInstanceDestroy() {
    // The React context is gone; the module made for the next one binds on its own.
    this.beaconManager.removeRangeNotifier(this);
    this.beaconManager.unbind(this);
  }

  // Service

  @Override
  public void unbindService(ServiceConnection serviceConnection) {
    // BeaconConsumer needs these two methods, and bind(this) in the constructor goes through them
    // to the application context.
    this.appContext.unbindService(serviceConnection);
  }

  @Override
  public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
    return this.appContext.bindService(intent, serviceConnection, i);
  }

  // Helpers

  private Region createRegion(String identifier, String uuid, int major, int minor) {
    Identifier uuidId = Identifier.parse(uuid);
    // AltBeacon treats a null Region identifier as matching any value. For example, major 7
    // becomes Identifier "7" while major -1 becomes null.
    Identifier majorId = major != -1 ? Identifier.parse(String.valueOf(major)) : null;
    Identifier minorId = minor != -1 ? Identifier.parse(String.valueOf(minor)) : null;
    return new Region(identifier, uuidId, majorId, minorId);
  }

  // EVENTS

  private void sendEvent(BeaconEvent event) {
    // The event name is the enum constant's name, for example "didRange".
    sendEvent(this.reactContext, event.getEventType().toString(), MapUtils.mapFromEvent(event));
  }

  private void sendEvent(ReactContext reactContext,
      String eventName,
      @Nullable WritableMap params) {
    Log.d(LOG_TAG, "Emit event - "+ eventName);
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }

  /**
   * Builds the React Native maps and arrays sent with each event, with separate helpers for
   * states, distances, beacons, regions and whole events.
   */
  private static class MapUtils {

    /**
     * MonitorNotifier.INSIDE maps to INSIDE and MonitorNotifier.OUTSIDE to OUTSIDE; any other value
     * maps to UNKNOWN.
     */
    private static String stateForInteger(int state) {
      if (state == MonitorNotifier.INSIDE) {
        return INSIDE;
      } else if (state == MonitorNotifier.OUTSIDE) {
        return OUTSIDE;
      } else {
        return UNKNOWN;
      }
    }

    private static String getProximity(double distance) {
      // Distances below 1 give "immediate", 1 up to below 3 gives "near", and 3 or more gives
      // "far". For example, 2.4 gives "near", and exactly -1.0 gives "unknown".
      if (distance == -1.0) {
        return "unknown";
      } else if (distance < 1) {
        return "immediate";
      } else if (distance < 3) {
        return "near";
      } else {
        return "far";
      }
    }

    static WritableMap mapFromBeacon(Beacon beacon) {
      WritableMap map = new WritableNativeMap();
      map.putString("uuid", beacon.getId1().toString());
      // Beacons parsed with fewer than three identifiers get no major or minor key. BEACON_LAYOUT
      // defines three.
      if (beacon.getIdentifiers().size() > 2) {
        map.putInt("major", beacon.getId2().toInt());
        map.putInt("minor", beacon.getId3().toInt());
      }
      map.putInt("rssi", beacon.getRssi());
      map.putDouble("distance", beacon.getDistance());
      map.putString("proximity", getProximity(beacon.getDistance()));
      return map;
    }

    static WritableArray arrayFromBeacons(List<Beacon> beacons) {
      // A null beacon list produces an empty JavaScript array.
      if (beacons == null) {
        beacons = new ArrayList<Beacon>();
      }
      WritableArray array = new WritableNativeArray();
      for (Beacon beacon : beacons) {
        array.pushMap(mapFromBeacon(beacon));
      }
      return array;
    }

    static WritableMap mapFromRegion(Region region) {
      WritableMap map = new WritableNativeMap();
      map.putString("identifier", region.getUniqueId());
      // Wildcard identifiers become explicit JavaScript nulls. ProxyNotifier's service bundle
      // leaves them out instead.
      if (region.getId1() == null) {
        map.putNull("uuid");
      } else {
        map.putString("uuid", region.getId1().toString());
      }
      if (region.getId2() == null) {
        map.putNull("major");
      } else {
        map.putInt("major", region.getId2().toInt());
      }
      if (region.getId3() == null) {
        map.putNull("minor");
      } else {
        map.putInt("minor", region.getId3().toInt());
      }
      return map;
    }

    static WritableMap mapFromEvent(BeaconEvent event) {
      WritableMap map = new WritableNativeMap();
      // shouldExit gets an empty map, enter and exit get only the region, state adds the state
      // string, and range adds the beacon array.
      switch (event.getEventType()) {
        case shouldExit:
          break;
        case didEnter:
          map.putMap("region", mapFromRegion(event.getRegion()));
          break;
        case didExit:
          map.putMap("region", mapFromRegion(event.getRegion()));
          break;
        case didDetermineState:
          map.putMap("region", mapFromRegion(event.getRegion()));
          map.putString("state", stateForInteger(event.getState()));
          break;
        case didRange:
          map.putArray("beacons", arrayFromBeacons(event.getBeacons()));
          map.putMap("region", mapFromRegion(event.getRegion()));
          break;
      }
      return map;
    }
  }
}
