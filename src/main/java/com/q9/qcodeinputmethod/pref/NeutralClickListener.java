/*
 * Dialog click listener bound to a SerialRegisterPreference; onClick has an empty body, so a click
 * runs no code here.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class NeutralClickListener implements DialogInterface.OnClickListener{
  final SerialRegisterPreference owner;

  NeutralClickListener(SerialRegisterPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
