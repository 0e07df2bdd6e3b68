/*
 * Broadcast receiver that, on every intent it receives, asks the owning input method to read the
 * ringer mode again.
 */
package com.q9.qcodeinputmethod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class InputReceiver extends BroadcastReceiver {
  final QCodeInputMethod owner;

  InputReceiver(QCodeInputMethod ims) {
    owner = ims;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    owner.updateRingerMode();
  }
}
