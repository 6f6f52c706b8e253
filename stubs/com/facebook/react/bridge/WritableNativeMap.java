// Stand-in for React Native, whose bridge is native code that can't run on a JVM: a map held as
// JSON; toString gives what JS would get.
package com.facebook.react.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WritableNativeMap implements WritableMap {
  final JSONObject json = new JSONObject();

  void put(String key, Object value) {
    try {
      json.put(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override public void putNull(String key) {
    put(key, JSONObject.NULL);
  }

  @Override public void putString(String key, String value) {
    put(key, value);
  }

  @Override public void putInt(String key, int value) {
    put(key, value);
  }

  @Override public void putDouble(String key, double value) {
    put(key, value);
  }

  @Override public void putMap(String key, WritableMap value) {
    put(key, ((WritableNativeMap) value).json);
  }

  @Override public void putArray(String key, WritableArray value) {
    put(key, ((WritableNativeArray) value).json);
  }

  @Override public String toString() {
    return json.toString();
  }
}
