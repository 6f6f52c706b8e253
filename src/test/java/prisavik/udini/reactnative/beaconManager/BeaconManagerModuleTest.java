/*
 * Tests the BeaconManager module against the events that JS receives. Each test launches the app,
 * calls the module's methods with one CountingPromise, and drives AltBeacon's notifiers by hand.
 * It then compares the device-event log lines with the expected names and JSON. Regions become
 * maps in the order identifier, uuid, major, minor. An identifier set to null appears as a JSON
 * null and is not left out.
 */
package prisavik.udini.reactnative.beaconManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.facebook.react.bridge.ReactApplicationContext;

public class BeaconManagerModuleTest extends LaunchedApp {
  private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
  private static final Region REGION =
      new Region("shop", Identifier.parse(UUID), Identifier.parse("7"), Identifier.parse("3"));
  /**
   * The expected JSON for REGION, with major 7 and minor 3 written as numbers.
   */
  private static final String REGION_MAP =
      "{\"identifier\":\"shop\",\"uuid\":\"" + UUID + "\",\"major\":7,\"minor\":3}";
  private static final Region WILDCARDS = new Region("all", Identifier.parse(UUID), null, null);
  private static final String WILDCARDS_MAP =
      "{\"identifier\":\"all\",\"uuid\":\"" + UUID + "\",\"major\":null,\"minor\":null}";

  /**
   * One promise serves the whole test; each resolved count below is the number of module calls
   * made.
   */
  private final CountingPromise promise = new CountingPromise();

  @Test
  public void monitoringEventsReachJsUntilStopMonitor() {
    BeaconManagerModule module = launch();
    module.startMonitor(promise);
    for (MonitorNotifier notifier : beaconManager().getMonitoringNotifiers()) {
      notifier.didEnterRegion(REGION);
      notifier.didExitRegion(WILDCARDS);
      notifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, REGION);
      notifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, REGION);
      // State 2 is neither INSIDE nor OUTSIDE, so it is reported as "UNKNOWN".
      notifier.didDetermineStateForRegion(2, REGION);
    }
    module.stopMonitor(promise);
    // After stopMonitor this entry reaches JS no more, so exactly the five events above are
    // expected.
    for (MonitorNotifier notifier : beaconManager().getMonitoringNotifiers()) {
      notifier.didEnterRegion(REGION);
    }

    assertEquals(Arrays.asList(
        "didEnter {\"region\":" + REGION_MAP + "}",
        "didExit {\"region\":" + WILDCARDS_MAP + "}",
        "didDetermineState {\"region\":" + REGION_MAP + ",\"state\":\"INSIDE\"}",
        "didDetermineState {\"region\":" + REGION_MAP + ",\"state\":\"OUTSIDE\"}",
        "didDetermineState {\"region\":" + REGION_MAP + ",\"state\":\"UNKNOWN\"}"),
        events());
    // Two resolutions: one for startMonitor and one for stopMonitor.
    assertEquals(2, promise.resolved);
  }

  @Test
  public void eachModuleStopsOnlyItsOwnMonitoring() {
    BeaconManagerModule first = launch();
    // A second module with its own React context monitors independently of the first.
    BeaconManagerModule second =
        new BeaconManagerModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    first.startMonitor(promise);
    second.startMonitor(promise);
    first.stopMonitor(promise);
    for (MonitorNotifier notifier : beaconManager().getMonitoringNotifiers()) {
      notifier.didEnterRegion(REGION);
    }
    // The first module stopped, but the second still receives the entry: one event.
    assertEquals(1, events().size());

    second.stopMonitor(promise);
    for (MonitorNotifier notifier : beaconManager().getMonitoringNotifiers()) {
      notifier.didExitRegion(REGION);
    }
    // With both modules stopped, the exit is not emitted.
    assertEquals(1, events().size());
    // With no notifier left, the exit is buffered for the next one.
    first.startMonitor(promise);
    first.getBufferedEvents(promise);
    assertEquals("didExit {\"region\":" + REGION_MAP + "}", events().get(events().size() - 1));
    // Six resolutions: two starts, two stops, the restart and getBufferedEvents.
    assertEquals(6, promise.resolved);
  }

  @Test
  public void eventsBufferedWithoutNotifierReachJsInOrder() {
    BeaconManagerModule module = launch();
    // The bootstrap already buffered the app region's first state (outside).
    for (MonitorNotifier notifier : beaconManager().getMonitoringNotifiers()) {
      notifier.didEnterRegion(REGION);
      notifier.didExitRegion(REGION);
    }
    // Before startMonitor, getBufferedEvents resolves but emits nothing.
    module.getBufferedEvents(promise);
    assertEquals(Collections.emptyList(), events());

    module.startMonitor(promise);
    module.getBufferedEvents(promise);
    // The second call emits nothing new, since the buffer was emptied by the first.
    module.getBufferedEvents(promise);

    // Three events: the state from the bootstrap, then the enter and the exit, in the order they
    // arrived.
    assertEquals(3, events().size());
    assertTrue(events().get(0).startsWith("didDetermineState "));
    assertEquals(Arrays.asList(
        "didEnter {\"region\":" + REGION_MAP + "}", "didExit {\"region\":" + REGION_MAP + "}"),
        events().subList(1, 3));
    // Four resolutions: three getBufferedEvents calls and one startMonitor.
    assertEquals(4, promise.resolved);
  }

  @Test
  public void rangedIBeaconsReachJsWithTheirProximity() throws Exception {
    BeaconManagerModule module = launch();
    // With the arguments -1 and 7, the ranged region has major 7 and a null minor, as the next
    // assertion checks.
    module.startRanging("shop", UUID, -1, 7, promise);
    Region ranged = new Region("shop", Identifier.parse(UUID), Identifier.parse("7"), null);
    assertEquals(
        Collections.singletonList(ranged), new ArrayList<>(beaconManager().getRangedRegions()));

    // The iBeacon layout is in use: an iBeacon advertisement parses.
    byte[] advertisement = new byte[30];
    byte[] prefix = {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15};
    System.arraycopy(prefix, 0, advertisement, 0, prefix.length);
    boolean parsed = false;
    for (BeaconParser parser : beaconManager().getBeaconParsers()) {
      parsed |= parser.fromScanData(advertisement, -60, null) != null;
    }
    // The check passes if any registered parser returns a beacon for the advertisement.
    assertTrue(parsed);

    // Distance is the transmit power / 100, so each beacon sets its own.
    Beacon.setDistanceCalculator((txPower, rssi) -> txPower / 100.0);
    for (RangeNotifier notifier : beaconManager().getRangingNotifiers()) {
      notifier.didRangeBeaconsInRegion(Arrays.asList(
          beacon(99, "7", "1"), beacon(100, "7", "2"), beacon(299, "7", "3"),
          beacon(300, "7", "4"), beacon(-100, null, null)), ranged);
    }
    String beacon = "{\"uuid\":\"" + UUID + "\",\"major\":7,\"minor\":";
    assertEquals(Collections.singletonList("didRange {\"beacons\":["
        + beacon + "1,\"rssi\":-60,\"distance\":0.99,\"proximity\":\"immediate\"},"
        + beacon + "2,\"rssi\":-60,\"distance\":1,\"proximity\":\"near\"},"
        + beacon + "3,\"rssi\":-60,\"distance\":2.99,\"proximity\":\"near\"},"
        + beacon + "4,\"rssi\":-60,\"distance\":3,\"proximity\":\"far\"},"
        + "{\"uuid\":\"" + UUID + "\",\"rssi\":-60,\"distance\":-1,\"proximity\":\"unknown\"}],"
        + "\"region\":{\"identifier\":\"shop\",\"uuid\":\"" + UUID + "\",\"major\":7,\"minor\":null}}"),
        events());

    module.stopRanging("shop", UUID, -1, 7, promise);
    // Stopping with the same arguments removes the only ranged region.
    assertTrue(beaconManager().getRangedRegions().isEmpty());
    assertEquals(2, promise.resolved);
  }

  private static Beacon beacon(int txPower, String major, String minor) {
    Beacon.Builder builder = new Beacon.Builder().setId1(UUID).setRssi(-60).setTxPower(txPower);
    // With major null, only id1 is set, which gives the beacon with no major or minor above.
    return major == null ? builder.build() : builder.setId2(major).setId3(minor).build();
  }

  @Test
  public void backgroundModeSwitchesAndShouldExitIsEmpty() {
    BeaconManagerModule module = launch();
    module.setBackgroundMode(false, promise);
    assertFalse(beaconManager().getBackgroundMode());
    module.setBackgroundMode(true, promise);
    assertTrue(beaconManager().getBackgroundMode());

    // closeRunningServices sends "shouldExit" with an empty payload.
    module.closeRunningServices("BeaconHandler", promise);
    assertEquals(Collections.singletonList("shouldExit {}"), events());
    // Three resolutions: two setBackgroundMode calls and closeRunningServices.
    assertEquals(3, promise.resolved);
  }
}
