/*
 * A dialog preference for editing one integer size, stored as an int under its preference key. The
 * constructor picks a default pixel size from the dimension resource that matches the key.
 * showDialog loads any saved value over that default, puts it in the text field and wires the plus
 * and minus buttons. The positive dialog button parses the field and commits it. showDialog must
 * run before either onClick, because it is what assigns editText.
 */
package com.q9.qcodeinputmethod.pref;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.q9.qcodeinputmethod.R;

public class KeySizePreference extends DialogPreference implements View.OnClickListener {
	private Context context;
	/**
	 * Holds the dimension default until showDialog replaces it with the stored value; after that
	 * it follows the text field.
	 */
	private int currentValue = -1;
	/**
	 * Field initializers run after the superclass constructor, so this already holds the key
	 * applied from XML.
	 */
	private String key = getKey();
	private EditText editText;
	
	public KeySizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.keysizepref_layout);
		// Each known key maps to its own dimension resource converted to whole pixels; any other
		// key gets 0.
		if (key.equals("q9_keysize_107")) {
			currentValue = this.context.getResources().getDimensionPixelSize(
					R.dimen.text_font_height_107);
		}else if (key.equals("q9_engkeysize_107")) {
			currentValue = this.context.getResources().getDimensionPixelSize(
					R.dimen.key_eng_size_107);
		} else if (key.equals("q9_minikeysize_107")) {
			currentValue = this.context.getResources().getDimensionPixelSize(
					R.dimen.mini_key_text_size_107);
		} else if (key.equals("q9_keyheight_p_107")){
			currentValue = this.context.getResources().getDimensionPixelSize(R.dimen.key_height_p_107);
		} else if (key.equals("q9_keyheight_l_107")){
			currentValue = this.context.getResources().getDimensionPixelSize(R.dimen.key_height_l_107);
		} else {
			currentValue = 0;
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			try {
				// Text that does not parse, including an empty field, saves nothing.
				currentValue = Integer.parseInt(editText.getText().toString());
			} catch (NumberFormatException e) {
				return;
			}
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = settings.edit();
			edit.putInt(key, currentValue);
			edit.commit();
			if(key.equals("q9_keyheight_p") || key.equals("q9_keyheight_l")){
				int defpVal = context.getResources().getDimensionPixelSize(R.dimen.key_height_p);
				int p = settings.getInt("q9_keyheight_p_107", defpVal); 
				int defVal = context.getResources().getDimensionPixelSize(R.dimen.key_height_l);
				int l = settings.getInt("q9_keyheight_l_107", defVal); 
			}
			edit.commit();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			try {
				// If the field does not parse, currentValue keeps its last value and the field is
				// rewritten with it; for example, "abc" after 24 shows "24" again.
				currentValue = Integer.parseInt(editText.getText().toString()) + 1;
			} catch (NumberFormatException e) {
			}
			editText.setText("" + currentValue);
			break;
		case R.id.button2:
			try {
				// Decrements the same way; nothing stops the value from going below zero.
				currentValue = Integer.parseInt(editText.getText().toString()) - 1;
			} catch (NumberFormatException e) {
			}
			editText.setText("" + currentValue);
			break;
		default:
			break;
		}
	}
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Dialog sd = getDialog();
		Button button1 = (Button) sd.findViewById(R.id.button1);
		Button button2 = (Button) sd.findViewById(R.id.button2);
		editText = (EditText) sd.findViewById(R.id.editText1);
		// A stored int takes precedence over the default; for example, a default of 30 with
		// nothing saved shows "30".
		currentValue = settings.getInt(getKey(), currentValue);
		editText.setText(""+currentValue);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
	}
	
}
