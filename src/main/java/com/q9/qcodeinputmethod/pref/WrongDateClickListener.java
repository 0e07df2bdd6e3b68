package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class WrongDateClickListener implements DialogInterface.OnClickListener{
  final SerialRegisterPreference owner;

  WrongDateClickListener(SerialRegisterPreference swatcher) {
    owner = swatcher;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
