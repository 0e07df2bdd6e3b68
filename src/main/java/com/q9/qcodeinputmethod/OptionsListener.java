/*
 * Click handler for an options dialog. Choosing item 0 opens the input method's settings, and any
 * other item shows the system's input method picker.
 */
package com.q9.qcodeinputmethod;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class OptionsListener implements DialogInterface.OnClickListener {
  final QCodeInputMethod owner;

  OptionsListener(QCodeInputMethod ims) {
    owner = ims;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    if (i == 0) {
      QCodeInputMethod.openSettings(owner);
    } else {
      ((InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
    }
  }
}
