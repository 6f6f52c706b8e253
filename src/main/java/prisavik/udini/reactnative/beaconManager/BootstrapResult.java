/*
 * Immutable holder for the ProxyNotifier, RegionBootstrap, BeaconManager and BackgroundPowerSaver
 * that are set up together, so callers can reach all four from one value.
 */
package prisavik.udini.reactnative.beaconManager;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BootstrapResult {
    private final ProxyNotifier notifier;
    private final RegionBootstrap regionBootstrap;
    private final BeaconManager beaconManager;
    private final BackgroundPowerSaver backgroundPowerSaver;

    /**
     * Package-private, so only code in this package creates a result. No argument is checked for
     * null.
     */
    BootstrapResult(ProxyNotifier notifier,
                    RegionBootstrap regionBootstrap,
                    BeaconManager beaconManager,
                    BackgroundPowerSaver backgroundPowerSaver) {
        this.notifier = notifier;
        this.regionBootstrap = regionBootstrap;
        this.beaconManager = beaconManager;
        this.backgroundPowerSaver = backgroundPowerSaver;
    }

    public ProxyNotifier getNotifier() {
        return notifier;
    }

    public RegionBootstrap getRegionBootstrap() {
        return regionBootstrap;
    }

    public BeaconManager getBeaconManager() {
        return beaconManager;
    }

    public BackgroundPowerSaver getBackgroundPowerSaver() {
        return backgroundPowerSaver;
    }
}
