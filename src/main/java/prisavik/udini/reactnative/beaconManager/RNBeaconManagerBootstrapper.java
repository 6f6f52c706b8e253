/*
 * Collects beacon regions, an optional hook for the manager and a notification provider through
 * chained calls, then turns them into a running setup. bootstrap() fetches the application-wide
 * BeaconManager and passes it through the hook when one is set. It hands the regions and provider
 * to the application's ProxyNotifier, which creates the RegionBootstrap. The notifier, region
 * bootstrap and manager are returned together in a BootstrapResult.
 */
package prisavik.udini.reactnative.beaconManager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Builds the BeaconManager and notifier. Examples: <pre><code>
 *   RNBeaconManagerBootstrapper
 *          .create(this)
 *          .withRegionToBootstrap(new Region("my_iBeacon",
 *                  Identifier.parse("2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6"), Identifier.parse("*"), null))
 *          .withRegionToBootstrap(new Region("my_Eddystone", Identifier.parse("0xede1"), null, null));
 * </code></pre>
 */
public class RNBeaconManagerBootstrapper {

    /**
     * The manager this returns, not the one passed in, is the one placed in the result.
     */
    public interface ManagerBuilder {
        BeaconManager onBuildManager(BeaconManager manager);
    }

    private Context context;
    /**
     * Regions accumulate across calls in insertion order, and duplicates are kept.
     */
    private List<Region> regionsToBootstrap = new ArrayList<>();
    private ManagerBuilder managerBuilder;
    private ForegroundNotificationProvider notificationProvider;

    private RNBeaconManagerBootstrapper(Context context) {
        this.context = context;
    }

    /**
     * Appends every region of the list, and a null list makes addAll throw.
     */
    public RNBeaconManagerBootstrapper withRegionsToBootstrap(ArrayList<Region> regions) {
        regionsToBootstrap.addAll(regions);
        return this;

    }
    public RNBeaconManagerBootstrapper withRegionToBootstrap(Region region) {
        regionsToBootstrap.add(region);
        return this;
    }

    /**
     * A later call replaces the earlier hook, and null makes bootstrap use the manager unchanged.
     */
    public RNBeaconManagerBootstrapper withManagerBuilder(ManagerBuilder builder) {
        managerBuilder = builder;
        return this;
    }

    public RNBeaconManagerBootstrapper withForegroundNotificationProvider(ForegroundNotificationProvider provider) {
        notificationProvider = provider;
        return this;
    }

    public BootstrapResult bootstrap() throws Exception {
        final BeaconManager manager = managerBuilder != null ?
                managerBuilder.onBuildManager(BeaconManager.getInstanceForApplication(context)) :
                BeaconManager.getInstanceForApplication(context);
        final ProxyNotifier proxyNotifier = ProxyNotifier.getProxyNotifierForApplication(context)
                .addRegionsToBootstrap(regionsToBootstrap);
        // The provider is set before the region bootstrap is created, and a null provider is
        // passed on as is.
        proxyNotifier.setNotificationProvider(notificationProvider);
        final RegionBootstrap regionBootstrap = proxyNotifier.createRegionBootstrap();

        return new BootstrapResult(proxyNotifier, regionBootstrap, manager, null);
    }

    public static RNBeaconManagerBootstrapper create(Context context) {

        return new RNBeaconManagerBootstrapper(context);
    }


}
