/*
 * Click listener for a SerialRegisterPreference dialog; onClick does nothing, so the tap only has
 * the dialog's own effect.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class ResultClickListener implements DialogInterface.OnClickListener{
  final SerialRegisterPreference owner;

  ResultClickListener(SerialRegisterPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
