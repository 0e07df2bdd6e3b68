/*
 * Dialog click listener bound to a ResetDynaDictPreference; its onClick is empty, so cancelling
 * the reset performs no action.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class ResetCancelListener implements DialogInterface.OnClickListener{
  final ResetDynaDictPreference owner;
  ResetCancelListener(ResetDynaDictPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
