/*
 * Dialog click listener bound to a LiteModeListPreference; its onClick is empty, so pressing the
 * button performs no action here.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class HostNoopClickListener implements DialogInterface.OnClickListener{

  final LiteModeListPreference owner;

  HostNoopClickListener(LiteModeListPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
