package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class HostDialogClickListener implements DialogInterface.OnClickListener{
  final RegisterPreference owner;

  HostDialogClickListener(RegisterPreference swatcher) {
    owner = swatcher;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
