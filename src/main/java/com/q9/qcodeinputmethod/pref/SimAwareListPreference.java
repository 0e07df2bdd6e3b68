/*
 * A list preference that swaps its entries and selected value before its dialog opens. The choice
 * depends on the simplified flag stored under the key named by p1, and the current mode is read
 * from the key named by p6. super.onClick then shows the list from the chosen arrays.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.q9.qcodeinputmethod.R;

/*
標準化List介面，依SIM模式呈現不同Item
 */
public class SimAwareListPreference extends ListPreference {
	private Context context;
	public String simKey;
	public String valueKey;
	
	public SimAwareListPreference(Context context) {
		super(context);
		this.context = context;
		// Both constructors resolve the two key names from the p1 and p6 string resources.
		simKey = this.context.getString(R.string.p1);
		valueKey = this.context.getString(R.string.p6);
	}
	public SimAwareListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		simKey = this.context.getString(R.string.p1);
		valueKey = this.context.getString(R.string.p6);
	}
	@Override
	protected void onClick() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);	
		String simMode = settings.getString(simKey, "0");
		String mode = settings.getString(valueKey, "0");
		// Only the first character counts; a value starting with '1' means simplified.
		boolean isSimplified = simMode.charAt(0)=='1';
		if(isSimplified){
			setEntries(R.array.q9_setting_sm_str_sim);
			setEntryValues(R.array.q9_setting_sm_value_sim);
			// In simplified mode, a stored mode starting with '1' is shown as "0"; for example,
			// "1" selects "0", while "2" stays "2".
			if(mode.charAt(0)=='1'){
				setValue("0");
			}
			else{
				setValue(mode);
			}
		}else{
			setEntries(R.array.q9_setting_sm_str);
			setEntryValues(R.array.q9_setting_sm_value);
			setValue(mode);
		}
		// Must follow the array setup, because the base class builds its dialog from the current
		// entries.
		super.onClick();
	}

}
