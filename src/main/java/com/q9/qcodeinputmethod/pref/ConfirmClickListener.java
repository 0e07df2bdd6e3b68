/*
 * Dialog click listener bound to a SerialRegisterPreference; its onClick is empty, so pressing the
 * button runs no code here.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener{
  final SerialRegisterPreference owner;

  ConfirmClickListener(SerialRegisterPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
