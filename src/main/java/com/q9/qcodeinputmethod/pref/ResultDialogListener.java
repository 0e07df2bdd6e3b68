/*
 * Click listener for a TrialPreference dialog; onClick is empty, so a tap has only the dialog's
 * own effect.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class ResultDialogListener implements DialogInterface.OnClickListener{
  final TrialPreference owner;

  ResultDialogListener(TrialPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
