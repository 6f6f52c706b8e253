// Stand-in for React Native, whose bridge is native code that can't run on a JVM: the promise that
// a native method settles for its JS caller.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);
}
