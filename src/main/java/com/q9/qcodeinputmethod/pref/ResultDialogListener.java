package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class ResultDialogListener implements DialogInterface.OnClickListener{
  final TrialPreference owner;

  ResultDialogListener(TrialPreference swatcher) {
    owner = swatcher;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
