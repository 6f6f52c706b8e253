package prisavik.udini.reactnative.beaconManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import prisavik.udini.reactnative.MainActivity;

/**
 * Tests run on the app as Robolectric launches it (MainApplication for each test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {

  /** A promise that counts its resolutions and fails the test when rejected. */
  static class CountingPromise implements Promise {
    int resolved;

    @Override public void resolve(Object value) {
      resolved++;
    }

    @Override public void reject(Throwable throwable) {
      throw new AssertionError(throwable);
    }
  }

  /** Starts MainActivity and returns the module of the React context that it made. */
  static BeaconManagerModule launch() {
    Robolectric.buildActivity(MainActivity.class).setup();
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext().getNativeModule(BeaconManagerModule.class);
  }

  static BeaconManager beaconManager() {
    return BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
  }

  /** What JS received: each device event as its name and JSON payload. */
  static List<String> events() {
    return logged("RCTDeviceEventEmitter");
  }

  static List<String> logged(String tag) {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  /** Robolectric keeps static fields between tests; the next app starts with new singletons. */
  @After
  public void forgetSingletons() throws Exception {
    ProxyNotifier.instance = null;
    for (Class<?> type : new Class<?>[] {BeaconManager.class, MonitoringStatus.class}) {
      Field instance = type.getDeclaredField("sInstance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
  }
}
