/*
 * Routes lifecycle events for AppInstance: calls that also match any event return at once, and
 * ON_START calls onMoveToForeground, only if the logger approves it when one is given. All other
 * events are ignored.
 */
package com.solravex.centernotification.controller.app;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MethodCallsLogger;
import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.LifecycleOwner;

public class AppInstance_LifecycleAdapter implements GeneratedAdapter {

  public final AppInstance appInstance;

  public AppInstance_LifecycleAdapter(AppInstance appInstance) {
    this.appInstance = appInstance;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        appInstance.onMoveToForeground();
      }
      return;
    }
  }
}
