package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class HostNoopClickListener implements DialogInterface.OnClickListener{

  final LiteModeListPreference owner;

  HostNoopClickListener(LiteModeListPreference statswitcher) {
    owner = statswitcher;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
