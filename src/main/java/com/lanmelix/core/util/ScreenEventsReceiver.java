/*
 * Tracks whether the screen is on and whether the user is present from three broadcast actions,
 * and forwards each one to the callbacks of a matching screen event type. registerReceiver
 * subscribes to the actions and seeds screenOn from Utility.isScreenOn. handleReceive then updates
 * both flags and dispatches each action twice: once under its own type and once under
 * AllScreenEvents. prepareCallback reads the same flags to pass the current intent to a callback
 * at once when the tracked state already matches its type.
 */
package com.lanmelix.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.log.Logger;

public class ScreenEventsReceiver extends IntentDispatchReceiver {

  private static char[] encodedChars = new char[]{};
  private static long decodeMask = 117097236563006447L;

  static {
    new Logger();
  }

  /**
   * Seeded at registration and overwritten by each handled action; decides whether ScreenOn or
   * ScreenOff callbacks fire immediately in prepareCallback.
   */
  private boolean screenOn = false;
  /**
   * Becomes true only in the third branch of handleReceive; the other two actions reset it to
   * false, and registration leaves it as it was.
   */
  private boolean userPresent = false;

  // Decodes a string of the given length starting at the given offset of the encoded table.
  private static String decode(int length, int offset, char seed) {
    // Each output char is the table entry at offset+i XORed with i times the mask and the seed, so
    // the three names used below come from the ranges 0-30, 31-62 and 63-96.
    char[] result = new char[length];
    for (int i = 0; i < length; i++) {
      result[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeMask ^ seed);
    }
    return new String(result);
  }

  @Override
  final boolean isValidType(GenericEventType type) {
    switch (type) {
      case ScreenOn:
      case ScreenOff:
      case ScreenOnUser:
      case AllScreenEvents:
        return true;
      default:
        return false;
    }
  }

  @Override
  final void handleReceive(Context context, Intent intent) {
    String actionName = intent.getAction();
    // The three checks are separate ifs, and each sets both flags before dispatching, so an
    // AllScreenEvents listener receives every handled action exactly once.
    if ((actionName.equals(decode(32, 31, '\ub9a7').intern()))) {
      screenOn = false;
      userPresent = false;
      this.dispatch(GenericEventType.ScreenOff, intent);
      this.dispatch(GenericEventType.AllScreenEvents, intent);
    }
    if ((actionName.equals(decode(31, 0, '\uef5d').intern()))) {
      screenOn = true;
      userPresent = false;
      this.dispatch(GenericEventType.ScreenOn, intent);
      this.dispatch(GenericEventType.AllScreenEvents, intent);
    }
    // This action counts as screen on with the user present, and it dispatches ScreenOnUser
    // instead of ScreenOn.
    if ((actionName.equals(decode(34, 63, '\u3ebc').intern()))) {
      screenOn = true;
      userPresent = true;
      this.dispatch(GenericEventType.ScreenOnUser, intent);
      this.dispatch(GenericEventType.AllScreenEvents, intent);
    }
  }

  @Override
  final void prepareCallback(GenericEventType type, ICallback<Intent> callback) {
    // For example, after the first branch of handleReceive screenOn is false, so a ScreenOff
    // callback fires here while a ScreenOn callback does not; AllScreenEvents always fires.
    switch (type) {
      case ScreenOn:
        if (screenOn) {
          callback.onFinished(this.getCurrentIntent());
        }
        break;
      case ScreenOnUser:
        if (userPresent) {
          callback.onFinished(this.getCurrentIntent());
        }
        break;
      case ScreenOff:
        if (!(screenOn)) {
          callback.onFinished(this.getCurrentIntent());
        }
        break;
      case AllScreenEvents:
        callback.onFinished(this.getCurrentIntent());
        break;
      default:
        break;
    }
  }

  @Override
  public void unregisterReceiver(Context context) {
    context.unregisterReceiver(this);
  }

  @Override
  public void registerReceiver(Context context) {
    // The filter lists the same three actions that handleReceive compares against, so no other
    // action reaches it.
    IntentFilter filter = new IntentFilter(decode(31, 0, '\uef5d').intern());
    filter.addAction(decode(32, 31, '\ub9a7').intern());
    filter.addAction(decode(34, 63, '\u3ebc').intern());
    context.registerReceiver(this, filter);
    screenOn = Utility.isScreenOn(context);
  }

  @Override
  public boolean hasCallbacks(GenericEventType type) {
    return super.hasCallbacks(type);
  }

  @Override
  public boolean isRegistered(GenericEventType type, String intentUId) {
    return super.isRegistered(type, intentUId);
  }

  @Override
  public void setReturnCallbackOnDefaultThread(boolean state) {
    super.setReturnCallbackOnDefaultThread(state);
  }
}
