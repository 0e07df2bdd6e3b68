/*
 * Click listener for another SerialRegisterPreference dialog; onClick is empty, so nothing beyond
 * the dialog's own handling happens.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class WrongPeriodDateClickListener implements DialogInterface.OnClickListener{
  final SerialRegisterPreference owner;

  WrongPeriodDateClickListener(SerialRegisterPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
