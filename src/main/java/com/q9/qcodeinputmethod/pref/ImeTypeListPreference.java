/*
 * A list preference that swaps its entries and selected value just before its dialog opens. The
 * choice depends on the simplified-keyboard flag stored under the key named by p1, and the type
 * value is read from the key named by p19. super.onClick then shows the list using whichever
 * arrays were set.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.q9.qcodeinputmethod.R;

/*
	輸入法類型選單，依簡體設定呈現不同選項
 */
public class ImeTypeListPreference extends ListPreference {
	private Context context;
	public String typeKey;
	public String simKey;
	
	@Override
	protected void onClick() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Only the first character counts, so a stored "1" and a stored "10" both select the
		// simplified arrays.
		int isUseSimKeyboard = settings.getString(simKey, "0").charAt(0) == '1' ? 1 : 0;
		String imType = settings.getString(typeKey, "0");
		if(isUseSimKeyboard == 1){
			setEntries(R.array.q9_setting_im_str_sim);
			setEntryValues(R.array.q9_setting_im_value_sim);
			setValue(imType+'0');
			// In simplified mode, a stored type starting with '3' is shown as "0"; for example,
			// stored "3" selects "0", while stored "2" stays "2".
			if(imType.charAt(0) == '3'){
				setValue("0");
			}
			else{
				setValue(imType);
			}
			
		}else{
			setEntries(R.array.q9_setting_im_str);
			setEntryValues(R.array.q9_setting_im_value);
			setValue(imType);
		}
		// Must come after the arrays are set, because the base class builds its dialog from the
		// current entries.
		super.onClick();
	}
	protected ImeTypeListPreference()
	{
		super(null);
	}
	public ImeTypeListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		typeKey = context.getString(R.string.p19);
		simKey = context.getString(R.string.p1);
	}

}
