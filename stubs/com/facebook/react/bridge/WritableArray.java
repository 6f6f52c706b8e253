// Stand-in for React Native, whose bridge is native code that can't run on a JVM: an array handed
// to JS.
package com.facebook.react.bridge;

public interface WritableArray {
  void pushMap(WritableMap map);
}
