/*
 * Dialog click listener bound to a RegisterPreference; its onClick takes no action, so the click
 * does nothing itself.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class HostDialogClickListener implements DialogInterface.OnClickListener{
  final RegisterPreference owner;

  HostDialogClickListener(RegisterPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
