/*
 * Runs on click: it looks for an enabled input method whose id contains "QCodeInputMethod". If one
 * is found, it opens the system input method picker. If not, it shows a non-cancelable alert whose
 * OK button is handled by an InputMethodPickerListener built with this preference.
 */
package com.q9.qcodeinputmethod.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/*
 *  前往輸入法選項
 */
public class ImeSwitchPreference extends Preference {
	/**
	 * Kept from the constructor and used both to reach the input method service and to build the
	 * alert.
	 */
	Context context;
	public ImeSwitchPreference(Context context) {
		super(context);
		this.context = context;
	}
	public ImeSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}	
	@Override
	protected void onClick() {
		InputMethodManager imeMgr = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);			
		List<InputMethodInfo> imes = imeMgr.getEnabledInputMethodList();
		String qcodeIme = null;
		// Scans every enabled method, so the last match wins; only whether any match was found
		// matters below.
		for (int i=0; i<imes.size(); i++) {
			String id = imes.get(i).getId();
			if( id.contains("QCodeInputMethod") ){
				qcodeIme = id;
			}
		}
		if( qcodeIme == null ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("快碼");
			builder.setMessage("請先在「語言及鍵盤」開啟快碼輸入法才能選擇九方輸入法");
			// Non-cancelable, so the dialog closes only through the OK listener.
			builder.setCancelable(false); 
			builder.setPositiveButton("OK", new InputMethodPickerListener(this));
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}else{
			imeMgr.showInputMethodPicker();
		}
	}
}
