package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Receives the events of {@link EventManager} for the actions it subscribed to.
 */
public interface EventSubscriber {

  /**
   * Both the action and the extras may be null, so implementations must check them.
   */
  void onReceive(@NonNull Context context, @Nullable String action, @Nullable Bundle extras);
}
