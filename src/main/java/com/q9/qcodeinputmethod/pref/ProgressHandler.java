/*
 * Handler that, on any message, dismisses the owning SerialRegisterPreference's progress dialog
 * and passes that preference's serverResponse to SerialRegisterPreference.showRegisterResult.
 */
package com.q9.qcodeinputmethod.pref;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
  final SerialRegisterPreference owner;

  ProgressHandler(SerialRegisterPreference preference) {
    owner = preference;
  }

  @Override
  public final void handleMessage(Message msg) {
    owner.progressDialog.dismiss();
    SerialRegisterPreference.showRegisterResult(owner, owner.serverResponse);
  }
}
