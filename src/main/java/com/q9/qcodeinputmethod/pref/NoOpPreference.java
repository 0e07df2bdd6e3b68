package com.q9.qcodeinputmethod.pref;

import android.preference.Preference;

/*
 * 顯示用的訊息
 */

public class NoOpPreference extends Preference {
	@Override
	protected void onClick() {

	}

	protected NoOpPreference() {
		super(null);

	}
}
