// Stand-in for React Native, whose bridge is native code that can't run on a JVM: turns a Bundle
// into a map for JS; nested bundles become maps.
package com.facebook.react.bridge;

import android.os.Bundle;

import org.json.JSONObject;

public class Arguments {
  public static WritableMap fromBundle(Bundle bundle) {
    WritableNativeMap map = new WritableNativeMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value instanceof Bundle) {
        map.putMap(key, fromBundle((Bundle) value));
      } else {
        map.put(key, JSONObject.wrap(value));
      }
    }
    return map;
  }
}
