/*
 * A read-only preference that sets its own title and summary when inflated from XML, choosing the
 * content by its key: for q9_about it shows the name and version resources, and for q9_userid it
 * shows the stored user id. Only the two-argument constructor does this, so the other constructors
 * keep whatever title and summary they are given.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.q9.qcodeinputmethod.R;

/*
 * 顯示用的訊息
 */

public class AboutPreference extends Preference {
	public AboutPreference(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	public AboutPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The key is read after super(context, attrs) because the superclass constructor applies
		// the XML attributes; the key must be set, since both comparisons below are called on it.
		prefKey = this.getKey();
		if (prefKey.equalsIgnoreCase("q9_about")) {
			String version = context.getResources().getString(R.string.ime_name) + " "
					+ context.getResources().getString(R.string.q9version);
			setTitle(version);
			// The sub-name line is added only when the first character of the Len string resource
			// is '1'.
			if (context.getResources().getString(R.string.Len).charAt(0) == '1') {
				setSummary(context.getResources().getString(
						R.string.ime_name_sub)
						+ "\nCopyright (C) Sample Soft Corp.");
			} else {
				setSummary("Copyright (C) Sample Soft Corp.");
			}
		}
		if (prefKey.equalsIgnoreCase("q9_userid")) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);					
			setTitle("用戶編號:");	
			// Shows the value saved under Q9_USERID, or the literal text "null" when nothing has
			// been saved.
			setSummary(settings.getString("Q9_USERID", "null"));   // 算是 default value 的位置
		}
	}

	public AboutPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private String prefKey;
}
