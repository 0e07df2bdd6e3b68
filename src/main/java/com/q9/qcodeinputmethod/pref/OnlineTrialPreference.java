/*
 * Preference that, when clicked on a connected and non-roaming network, shows a progress dialog
 * and runs itself on a new thread to send one HTTP GET to a trial server. The worker thread
 * URL-encodes the device model, the OS release, the stored Q9_USERID and the q9version string into
 * the query. It reads up to 10 response lines and maps the status and body to a message stored in
 * result. A Handler built in the constructor then dismisses the dialog and toasts that message.
 * The result and progressDialog fields carry state between the click, the worker thread and the
 * handler.
 */
package com.q9.qcodeinputmethod.pref;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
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

public class OnlineTrialPreference extends Preference implements Runnable {

	private String result;

	private Context context;

	private String serialNumber;

	private String userId;
	private String account;

	private ProgressDialog progressDialog;

	private Handler handler;

	@Override
	protected void onClick() {
		super.onClick();

		boolean isConnect = false;
		// These defaults mean the request starts only when an active network is both connected and
		// reports no roaming.
		boolean isRoaming = true;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			isConnect = true;
			isRoaming = info.isRoaming();
		}

		if (isConnect && !isRoaming) {

			// The dialog is indeterminate and cannot be cancelled, so it stays up until the
			// handler dismisses it.
			progressDialog = ProgressDialog
					.show(context, "快碼啟動試用", "", true, false);
			// Network I/O runs off the calling thread, and run signals the handler when it is
			// done.
			Thread t = new Thread(this);
			t.start();

		} else {
			Toast.makeText(context, "未能連線至網路", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void run() {
		StringBuilder str = new StringBuilder();

		String os = Build.VERSION.RELEASE;
		String mobileModel = "";
		if (Build.MODEL != null) {
			mobileModel = Build.MODEL;
		}
		try {
			mobileModel = URLEncoder.encode(mobileModel, "UTF-8");
			os = URLEncoder.encode(os, "UTF-8");
			userId = URLEncoder.encode(PreferenceManager.getDefaultSharedPreferences(context).getString("Q9_USERID", ""), "UTF-8");
			account = URLEncoder.encode(context.getString(R.string.q9version), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		serialNumber = "";
		result = "";

		String password = new StringBuilder().append("").append(mobileModel).append("")
				.append(os).toString();

		// The base address comes from the r1 resource. serialNumber was just set to empty, so the
		// serialnumber parameter is sent with no value.
		str.append(context.getResources().getString(R.string.r1))
				.append("?serialnumber=").append(serialNumber).append("&userid=")
				.append(userId).append("").append(account).append(",")
				.append(password).append("&qcodeAndriod=true&lang=b5");

		URL url = null;
		try {
			// A malformed address leaves url null and skips the request. The handler is still
			// signalled, so the dialog closes and an empty message is toasted.
			url = new URL(str.toString());
		} catch (MalformedURLException e) {
		}

		BufferedReader in = null;
		if (url != null) {
			try {

				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));

				// HttpURLConnection's getInputStream throws for 4xx and 5xx statuses, so those
				// reach the catch and become r22. The non-200 branch below sees only other codes.
				int responseCode = connection.getResponseCode();

				int lineCount = 0;
				// At most 10 lines are kept. Each line is prefixed with a newline, so a non-empty
				// result starts with "\n".
				while (lineCount < 10) {
					String line = in.readLine();
					if (line == null)
						break;
					lineCount++;
					result = result + "\n" + line;
				}

				in.close();
				connection.disconnect();

				if (responseCode != 200) {
					result = "" + responseCode;
				} else if (lineCount > 0) {
					// Markers are tested in a fixed order: r4, r5, r7, r3, r6, r0. The first one
					// found chooses the message.
					int pos = result.indexOf(context.getString(R.string.r4));
					if (-1 != pos) {
						result = context.getString(R.string.r18);
					} else if (-1 != (pos = result
							.indexOf(context.getString(R.string.r5)))) {
						result = context.getString(R.string.r19);
					} else if (-1 != (pos = result
							.indexOf(context.getString(R.string.r7)))) {
						// In the r7 case, the 16 characters after the r15 marker are kept. A
						// marker at 5 of length 3 keeps characters 8 to 23. A body that ends
						// sooner makes substring throw, which the catch below turns into r22.
						pos = result.indexOf(context.getString(R.string.r15));
						if (pos != -1)
							result = result.substring(
									pos
											+ context.getString(R.string.r15)
													.length(),
									pos
											+ context.getString(R.string.r15)
													.length()
											+ 16);
						else
							result = "";
					} else if (-1 != (pos = result
							.indexOf(context.getString(R.string.r3)))) {
						result = context.getString(R.string.r17);
					} else if (-1 != (pos = result
							.indexOf(context.getString(R.string.r6)))) {
						result = context.getString(R.string.r20);
					} else if (-1 != (pos = result
							.indexOf(context.getString(R.string.r0)))) {
						// The r0 marker yields the literal text ATRIAL rather than a resource
						// string.
						result = "ATRIAL";
					} else {
						result = context.getString(R.string.r21);
					}
				} else {
					// A 200 response with no lines is treated like an unrecognised body.
					result = context.getString(R.string.r21);
				}
			} catch (IOException e) {
				result = context.getString(R.string.r22);
			} catch (Exception e) {
				result = context.getString(R.string.r22);
			}
		}

		// This is reached whether or not a request was made, so the progress dialog is dismissed
		// on every path through run.
		handler.sendEmptyMessage(0);

	}

	public OnlineTrialPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Handler() binds to the looper of the thread running this constructor, so the dismiss and
		// the toast run there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				Toast.makeText(OnlineTrialPreference.this.context, result, Toast.LENGTH_SHORT).show();
			}
		};
	}

}
