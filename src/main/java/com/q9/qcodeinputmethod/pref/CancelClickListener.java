/*
 * Dialog click listener bound to a SerialRegisterPreference; its onClick takes no action, so the
 * button does nothing of its own.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener{
  final SerialRegisterPreference owner;

  CancelClickListener(SerialRegisterPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
