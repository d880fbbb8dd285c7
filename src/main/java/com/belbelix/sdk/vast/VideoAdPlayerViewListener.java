package com.belbelix.sdk.vast;

/**
 * Receives the playback results of a video ad player view.
 */
public interface VideoAdPlayerViewListener {

  /**
   * Callbacks for a single player view.
   */
  void onStarted();

  void onCompleted();

  void onError();

  void onClosed();

  void onClick();
}
