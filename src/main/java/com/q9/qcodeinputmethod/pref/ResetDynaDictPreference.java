/*
 * A preference that, on click, shows a non-cancelable confirm dialog about resetting the dynamic
 * dictionary. OK goes to ResetDynaFileListener and Cancel goes to ResetCancelListener, each built
 * with this preference. The dialog only offers the choice; the work is done in those listeners.
 */
package com.q9.qcodeinputmethod.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.q9.qcodeinputmethod.R;

public class ResetDynaDictPreference extends Preference {
	Context context;
	public String resetDynaKey = "q9_isresetdyna";

	public ResetDynaDictPreference(Context context) {
		super(context);
		this.context = context;
	}

	public ResetDynaDictPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ResetDynaDictPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onClick() {
		super.onClick();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.reset_dyna);
		builder.setMessage(R.string.reset_dynadict_desc);
		// Non-cancelable, so the dialog ends only through one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.alert_dialog_ok, new ResetDynaFileListener(this));
		builder.setNegativeButton(R.string.alert_dialog_cancel, new ResetCancelListener(this));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		
		// Runs right after show returns, before the user answers, because show does not wait for a
		// choice.
		notifyChanged();
	}
}
