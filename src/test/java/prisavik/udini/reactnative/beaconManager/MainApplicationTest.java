/*
 * Checks that after launch the app monitors exactly one region, that region's UUID is
 * MainApplication.REGION_UUID, AltBeacon holds the app's ProxyNotifier, and the React context
 * holds the module named "BeaconManager".
 */
package prisavik.udini.reactnative.beaconManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import prisavik.udini.reactnative.MainApplication;

public class MainApplicationTest extends LaunchedApp {

  @Test
  public void launchedAppMonitorsItsRegionAndHoldsTheModule() {
    BeaconManagerModule module = launch();

    List<Region> regions = new ArrayList<>(beaconManager().getMonitoredRegions());
    assertEquals(1, regions.size());
    // The identifier prints in lowercase, so the constant is lowercased before the comparison.
    assertEquals(MainApplication.REGION_UUID.toLowerCase(), regions.get(0).getId1().toString());
    assertTrue(beaconManager().getMonitoringNotifiers().contains(
        ProxyNotifier.getProxyNotifierForApplication(RuntimeEnvironment.getApplication())));
    assertEquals("BeaconManager", module.getName());
  }
}
