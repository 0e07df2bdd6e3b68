package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener{
  final SerialRegisterPreference owner;

  DismissClickListener(SerialRegisterPreference swatcher) {
    owner = swatcher;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
