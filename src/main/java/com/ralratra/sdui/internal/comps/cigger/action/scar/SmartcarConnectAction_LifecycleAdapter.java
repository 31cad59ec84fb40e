/*
 * Relays lifecycle events to a SmartcarConnectAction: ON_RESUME calls its onResume and ON_PAUSE
 * calls its onPause, while calls flagged onAny and all other events do nothing. When a
 * MethodCallsLogger is passed, each call happens only if the logger approves that method name;
 * with no logger, every matching event is forwarded.
 */
package com.ralratra.sdui.internal.comps.cigger.action.scar;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Forwards ON_RESUME and ON_PAUSE events to the receiver.
 */
public class SmartcarConnectAction_LifecycleAdapter implements GeneratedAdapter {
  public final SmartcarConnectAction mReceiver;

  public SmartcarConnectAction_LifecycleAdapter(SmartcarConnectAction receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("onResume", 1)) {
        mReceiver.onResume();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onPause", 1)) {
        mReceiver.onPause();
      }
      return;
    }
  }
}
