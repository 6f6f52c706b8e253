// Stand-in for React Native, whose bridge is native code that can't run on a JVM: a map handed to
// JS.
package com.facebook.react.bridge;

public interface WritableMap {
  void putNull(String key);

  void putString(String key, String value);

  void putInt(String key, int value);

  void putDouble(String key, double value);

  void putMap(String key, WritableMap value);

  void putArray(String key, WritableArray value);
}
