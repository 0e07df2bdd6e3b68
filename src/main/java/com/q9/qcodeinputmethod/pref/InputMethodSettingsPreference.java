/*
 * A preference that opens the system's input method settings. At construction it scans the enabled
 * input methods; if an id containing "QCodeInputMethod" is present, it shows a summary saying so
 * and becomes disabled and unselectable. Otherwise a click picks a settings screen according to
 * the running API level and starts it from the preference's context.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class InputMethodSettingsPreference  extends Preference {
	public InputMethodSettingsPreference(Context context) {
		super(context);
	}
	// 如果快碼已開啟 停用此項
	public InputMethodSettingsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		   // getContext is usable here because the superclass constructor has already stored the
		   // context.
		   InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		   List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
		   String qcodeIme = null;
		   for(int i=0; i<imis.size(); i++){
			   String id = imis.get(i).getId();
			   if( id.contains("QCodeInputMethod") ){
				   qcodeIme = id;
			   }
		   }
		   if( qcodeIme != null){
				setSummary("快碼中文輸入法已經開啟");			
				setEnabled(false);
				setSelectable(false);
		   }
	   
	}
	@Override
	protected void onClick() {
		// Starts at Gingerbread, so if reading SDK_INT fails the value stays below Honeycomb and
		// the LanguageSettings branch is used.
		int sdkVersion = Build.VERSION_CODES.GINGERBREAD;
		try{
			sdkVersion = Build.VERSION.SDK_INT;
		}catch (Exception e) {
		}
		Intent i = new Intent();
		// API levels 11 to 13 launch the Settings app's InputMethodConfigActivity by explicit
		// component; for example, level 12 takes this branch.
		if( sdkVersion >= Build.VERSION_CODES.HONEYCOMB && sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
			ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$InputMethodConfigActivity");
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setComponent(cn);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
			// Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}else if( sdkVersion < Build.VERSION_CODES.HONEYCOMB){
			ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.LanguageSettings");
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setComponent(cn);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}else{
			ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.LanguageSettings");
			// From level 14 up, the intent is replaced with the standard
			// ACTION_INPUT_METHOD_SETTINGS action, without the category or flag set in the other
			// branches.
			i = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
		}
		this.getContext().startActivity(i);
	}
}
