/*
 * Dialog click listener bound to a TrialPreference; its onClick takes no action, so a click has no
 * effect of its own.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;

final class ActivationNoopClickListener implements DialogInterface.OnClickListener{

  final TrialPreference owner;


  ActivationNoopClickListener(TrialPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
