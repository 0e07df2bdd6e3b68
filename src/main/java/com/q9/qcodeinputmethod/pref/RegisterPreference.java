/*
 * A dialog preference that registers a 16-character serial number with a server. The positive
 * button checks the length and the network, then shows a progress dialog and runs this object on a
 * new thread. run builds a GET query from the serial, email, stored user id, version and device
 * data, reads up to ten reply lines, and maps them to a message in result. The handler then
 * dismisses the progress dialog and shows that message, so result is written by the worker before
 * the message is sent.
 */
package com.q9.qcodeinputmethod.pref;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.q9.qcodeinputmethod.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class RegisterPreference extends DialogPreference implements Runnable {
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds this preference; the dialogs are shown there.
	 */
	private Handler handler;
	private String userId;
	private String nameSuffix;
	private String serialNumber;
	private String email;
	private Context context;
	public static String sharedText = "";
	private ProgressDialog progressDialog;
	/**
	 * Written only by run and read by the handler after sendEmptyMessage.
	 */
	private String result;
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

	}
	public RegisterPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.reginfo_layout);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterPreference.this.context);
				builder.setMessage(result);
				builder.setPositiveButton(R.string.alert_dialog_ok, new HostDialogClickListener(RegisterPreference.this));
				builder.create().show();
			}
		};
	}
	@Override
	protected void onClick() {
		super.onClick();
		notifyChanged();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Dialog sd = getDialog();
			EditText idEdit = (EditText) sd.findViewById(R.id.ID_field);
			EditText emailEdit = (EditText) sd.findViewById(R.id.EMAIL_field);
			serialNumber = "" + idEdit.getText();
			email = "" + emailEdit.getText();
			// A serial that is not exactly 16 characters, for example one of 15, is rejected
			// locally with register_fail, and no request is sent.
			if(serialNumber.length()!=16)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.register_fail);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.alert_dialog_ok, new HostDialogClickListener(this));
				AlertDialog alertDialog2 = builder.create();
				alertDialog2.show();
			}
			else
			{
				boolean hasConnect = false;
				ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        	NetworkInfo info = cm.getActiveNetworkInfo(); 
	        	if (info != null && info.isConnected()) { 
	                   // A connection counts only if the active network is connected and not
	                   // roaming; roaming leads to the toast below.
	                   if (!info.isRoaming()) { 
	                	   hasConnect = true;
	                  } 
	              } 
	        	if(hasConnect)
	        	{
					progressDialog = ProgressDialog.show(context, "快碼註冊", "認證中 ...", true, false); 
					// The network request runs off the calling thread; the progress dialog stays
					// up until the handler receives the message.
					new Thread(this).start();
	        	}else
				{
					Toast.makeText(context, "未能連線至網路", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	
	@Override
	public void run() {
		String phoneModel = Build.MODEL; // 手機型號
	    String osVersion = Build.VERSION.RELEASE; // android系統版本號 
	    // Build.MODEL can be null, so it falls back to an empty string before encoding.
	    phoneModel = (Build.MODEL != null) ? Build.MODEL : "";
	    String encodedSerial = serialNumber;
	    String encodedEmail = email;
	    // Reset so that each attempt appends reply lines to an empty string.
	    result = "";
	    
	    // Each field is percent-encoded as UTF-8, so spaces and non-ASCII characters survive in
	    // the query string.
	    try {
	    	phoneModel = URLEncoder.encode(phoneModel, "UTF-8");
	    	osVersion = URLEncoder.encode(osVersion, "UTF-8");
	    	userId = URLEncoder.encode(PreferenceManager.getDefaultSharedPreferences(context).getString("Q9_USERID", ""), "UTF-8");
	    	nameSuffix = URLEncoder.encode(context.getString(R.string.q9version), "UTF-8");
	    	if (serialNumber != null) {
	    		encodedSerial = URLEncoder.encode(serialNumber, "UTF-8");
	    	}
	    	if (email != null) {
	    		encodedEmail = URLEncoder.encode(email, "UTF-8");
	    	}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	    
		// The name parameter joins the version suffix, model and OS release with commas; for
		// example, model "X 1" and release "9" end in ",X+1,OS9", because URLEncoder turns spaces
		// into '+'.
		String urlStr = context.getResources().getString(R.string.r1)
			+"?serialnumber=" + encodedSerial
			+"&userid=" + userId
			+"&email=" + encodedEmail
			+"&name=Sample" + nameSuffix + "," + phoneModel +",OS"+osVersion
			+"&qcodeAndriod=true&lang=b5";
		URL url = null;
		try {
			url = new URL(urlStr);
			//urlStr表示http的路徑
		} catch (MalformedURLException e) {
		}
		if (url != null) {
			try {
				HttpURLConnection uc = (HttpURLConnection) url.openConnection();
				// For HTTP error statuses, getInputStream throws, so those cases reach the catch
				// blocks and r22 instead of the status check below.
				BufferedReader br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
				int code = uc.getResponseCode();  // 回應代碼
				// Reads at most ten lines, each prefixed with a newline, so a non-empty result
				// starts with "\n".
				int max = 10;
				int lines = 0;
				// 最多讀取 max 行
				while (lines < max) {
					String inputLine = br.readLine();
					if (inputLine != null) {
						result += "\n" + inputLine;
					} else {
						break;
					}
					lines++;
				}
				br.close();
				uc.disconnect();
				// A non-200 status that gets this far is reported as the bare number, for example
				// "302".
				if (code != HttpURLConnection.HTTP_OK) {
					result = "" + code;
				} else if (lines > 0) {
					// The markers are checked in this order and the first one found wins; a reply
					// containing both r4 and r5 gives r18.
					if (-1 != result.indexOf(context.getString(R.string.r4))) {
						result = context.getString(R.string.r18);
					} else if (-1 != result.indexOf(context.getString(R.string.r5))) {
						result = context.getString(R.string.r19);
					} else if (-1 != result.indexOf(context.getString(R.string.r7))) {
						int start = result.indexOf(context.getString(R.string.r15));
						if (start != -1) {
							// Takes the 16 characters right after the r15 marker; if fewer remain,
							// substring throws and the generic catch sets r22.
							result = result.substring(start + context.getString(R.string.r15).length(), start + context.getString(R.string.r15).length() + 16);
						} else {
							result = "";
						}    	        
					} else if (-1 != result.indexOf(context.getString(R.string.r3))) {
						result = context.getString(R.string.r17);
					} else if (-1 != result.indexOf(context.getString(R.string.r6))) {
						result = context.getString(R.string.r20);
					} else {
						// unrecognized server response
						result = context.getString(R.string.r21);
					}
				} else {
					// server returned nothing
					result = context.getString(R.string.r21);
				}
			} catch (IOException e) {
				result = context.getString(R.string.r22);
			}catch (Exception  e) {
				result = context.getString(R.string.r22);
			}
		}
		// Sent on every path, including when the URL could not be built and result is still empty.
		handler.sendEmptyMessage(0);
	}
	
}
