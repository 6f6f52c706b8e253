package prisavik.udini.reactnative;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Stand-in for the Bluetooth radio: Robolectric's virtual device reports Bluetooth LE, without
 * which AltBeacon ignores bind(). Named in robolectric.properties, so it is in force before
 * MainApplication.onCreate.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowBluetoothLePackageManager extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected boolean hasSystemFeature(String name) {
        return PackageManager.FEATURE_BLUETOOTH_LE.equals(name) || super.hasSystemFeature(name);
    }
}
