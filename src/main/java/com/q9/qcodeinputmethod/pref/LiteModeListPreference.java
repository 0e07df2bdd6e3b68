/*
 * A list preference that replaces its list dialog with a message while isLite is true. The message
 * comes from option_str_lite in a non-cancelable alert, and its OK button goes to a
 * HostNoopClickListener. When isLite is false, a click behaves like a normal list preference.
 */
package com.q9.qcodeinputmethod.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.q9.qcodeinputmethod.R;

public class LiteModeListPreference extends ListPreference {
	private Context context;
	/**
	 * Read on each click to decide between showing the message and opening the list.
	 */
	private boolean isLite;
	@Override
	protected void onClick() {
		if(isLite){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.option_str_lite));
			builder.setCancelable(false); // don't cancel it
			builder.setPositiveButton(R.string.alert_dialog_ok,new HostNoopClickListener(this));
			AlertDialog lite = builder.create();
			lite.show();
		}else{
		super.onClick();
		}
	}
	protected LiteModeListPreference()
	{
		super(null);
		
	}
	public LiteModeListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

}
