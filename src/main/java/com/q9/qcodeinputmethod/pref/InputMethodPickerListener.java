/*
 * Dialog click listener that, on any button, gets the InputMethodManager through the owning
 * ImeSwitchPreference's context and opens the system input method picker.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class InputMethodPickerListener implements DialogInterface.OnClickListener{

  final ImeSwitchPreference owner;

  InputMethodPickerListener(ImeSwitchPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    InputMethodManager imm = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showInputMethodPicker();
  }
}
