/*
 * Handler that, on any message, dismisses the owning TrialPreference's progress dialog and hands
 * that preference's stored serverResponse to TrialPreference.showResult.
 */
package com.q9.qcodeinputmethod.pref;

import android.os.Handler;
import android.os.Message;

final class CompletionHandler
    extends Handler {
  final TrialPreference owner;

  CompletionHandler(TrialPreference preference) {
    owner = preference;
  }

  public final void handleMessage(Message message) {
    owner.progressDialog.dismiss();
    TrialPreference.showResult(owner, owner.serverResponse);
  }
}
