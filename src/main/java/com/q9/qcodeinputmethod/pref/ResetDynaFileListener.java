/*
 * Dialog click listener that sets a true flag under the owner's resetDynaKey in the default shared
 * preferences, then deletes /sdcard/qcode/dyna.bin if the file exists.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

final class ResetDynaFileListener implements DialogInterface.OnClickListener{

  final ResetDynaDictPreference owner;

  ResetDynaFileListener(ResetDynaDictPreference preference) {
    owner = preference;
  }

  public final void onClick(DialogInterface dialog, int which) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.context).edit();

    editor.putBoolean(owner.resetDynaKey, true);
    // commit writes synchronously, so the flag is stored before the file is removed.
    editor.commit();

    File file = new File((new StringBuilder()).append("/sdcard/qcode/").append("dyna").append(".bin").toString());
    if (file.exists()) {
      try {
        // delete reports failure by returning false, which is not checked. The catch covers only a
        // thrown exception such as a SecurityException.
        file.delete();
      }
      catch (Exception e) {}
    }
  }
}
