/*
 * Starts beacon monitoring when the app process starts and gives React Native its one package.
 * onCreate stores the application in a static field that get() returns. It then bootstraps
 * monitoring of a single region, which has the fixed UUID and any major and minor. The bootstrap
 * is given a provider that builds a foreground notification on a low-importance channel. If
 * bootstrapping throws, the error is logged and the app still starts, only without monitoring. The
 * host lists just BeaconManagerPackage, so the React context it creates holds the BeaconManager
 * module.
 */
package prisavik.udini.reactnative;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

import prisavik.udini.reactnative.beaconManager.BeaconManagerPackage;
import prisavik.udini.reactnative.beaconManager.BootstrapResult;
import prisavik.udini.reactnative.beaconManager.RNBeaconManagerBootstrapper;

public class MainApplication extends Application implements ReactApplication {

    /** UUID of the app's iBeacon region; any major and minor. */
    public static final String REGION_UUID = "5749334A-2300-42BB-96C0-DCB5EF005A53";
    /**
     * Used both when creating the channel and when building the notification; the two must match,
     * or the notification is posted to a channel that does not exist.
     */
    private static final String CHANNEL_ID = "beacons";

    /**
     * Null until onCreate runs, so get() returns null if it is called earlier.
     */
    private static MainApplication instance;
    // Holding the result keeps the bootstrapped monitoring reachable for the app's lifetime.
    private BootstrapResult bootstrapResult;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new BeaconManagerPackage());
        }
    };

    public static Context get() {
        return instance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // Null major and minor in the Region make them wildcards, so any beacon with
            // REGION_UUID matches.
            bootstrapResult = RNBeaconManagerBootstrapper
                    .create(this)
                    .withRegionToBootstrap(new Region("udini", Identifier.parse(REGION_UUID), null, null))
                    .withForegroundNotificationProvider((context, pendingIntent) -> {
                        // The channel is created before each notification is built, so the
                        // notification never names a channel that is missing; Android treats
                        // re-creating an existing channel id as an update.
                        context.getSystemService(NotificationManager.class).createNotificationChannel(
                                new NotificationChannel(CHANNEL_ID, "Beacons", NotificationManager.IMPORTANCE_LOW));
                        return new Notification.Builder(context, CHANNEL_ID)
                                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                                .setContentTitle("Handling a beacon region")
                                .setContentIntent(pendingIntent)
                                .build();
                    })
                    .bootstrap();
        } catch (Exception e) {
            // bootstrapResult stays null on this path.
            Log.e("MainApplication", "Could not bootstrap beacon monitoring", e);
        }
    }
}
