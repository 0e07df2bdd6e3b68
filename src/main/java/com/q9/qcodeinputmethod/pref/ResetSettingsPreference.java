/*
 * Clears every entry in the default shared preferences and commits the change. It then deletes the
 * preferences XML file at each of two fixed paths where it exists, and finishes the hosting
 * screen. The context must be an Activity, because it is cast to one to call finish.
 */
package com.q9.qcodeinputmethod.pref;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.q9.qcodeinputmethod.CodeUtil;

import java.io.File;

public class ResetSettingsPreference extends Preference {
	private Context context;

	public ResetSettingsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ResetSettingsPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onClick() {
		super.onClick();
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		// clear followed by commit empties both the in-memory map and the stored file before the
		// file is deleted.
		editor.clear();
		editor.commit();
		File prefs = new File(
				"/dbdata/databases/com.q9.qcodeinputmethod/shared_prefs/com.q9.qcodeinputmethod_preferences.xml");

		if (prefs.exists()) {
			try {
				// File.delete reports failure by returning false, so the catch only sees thrown
				// errors such as SecurityException.
				prefs.delete();
			} catch (Exception e) {
				CodeUtil.logError("Reset Setting: db error\n\n");
			}
		}
		prefs = new File(
				"/data/data/com.q9.qcodeinputmethod/shared_prefs/com.q9.qcodeinputmethod_preferences.xml");
		if (prefs.exists()) {
			try {
				prefs.delete();
			} catch (Exception e) {
				CodeUtil.logError("Reset Setting: pref error\n\n");
			}
		}

		editor.commit();
		((Activity) context).finish();
		notifyChanged();
	}
}
