/*
 * Dialog click listener bound to a SerialRegisterPreference; onClick has an empty body, so a click
 * causes no action of its own.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener{
  final SerialRegisterPreference owner;

  DismissClickListener(SerialRegisterPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
