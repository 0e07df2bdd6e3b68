/*
 * Dialog click listener bound to a SerialRegisterPreference; its onClick takes no action, so a
 * click does nothing itself.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener{
  final SerialRegisterPreference owner;

  RetryClickListener(SerialRegisterPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
