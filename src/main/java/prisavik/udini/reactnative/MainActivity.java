package prisavik.udini.reactnative;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

import prisavik.udini.reactnative.beaconManager.BeaconJSService;

public class MainActivity extends ReactActivity {

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "udini";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stops BeaconJSService before the React UI is set up; stopService does nothing if the
        // service is not running.
        Intent i = new Intent(this, BeaconJSService.class);
        stopService(i);
        super.onCreate(savedInstanceState);
    }

}
