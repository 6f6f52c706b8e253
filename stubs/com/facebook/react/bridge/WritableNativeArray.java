// Stand-in for React Native, whose bridge is native code that can't run on a JVM: an array held as
// JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;

public class WritableNativeArray implements WritableArray {
  final JSONArray json = new JSONArray();

  @Override public void pushMap(WritableMap map) {
    json.put(((WritableNativeMap) map).json);
  }
}
