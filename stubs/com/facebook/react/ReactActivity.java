// Stand-in for React Native, whose bridge is native code that can't run on a JVM: the activity
// that runs the main component; it makes the React context and logs the component's name.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class ReactActivity extends Activity {

  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager()
        .getCurrentReactContext();
    Log.i("ReactNative", "Running \"" + getMainComponentName() + "\"");
  }
}
