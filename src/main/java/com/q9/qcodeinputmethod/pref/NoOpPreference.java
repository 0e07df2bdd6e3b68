/*
 * A display-only preference: onClick is overridden with an empty body that never calls the
 * superclass, so a click does nothing.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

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

	public NoOpPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
