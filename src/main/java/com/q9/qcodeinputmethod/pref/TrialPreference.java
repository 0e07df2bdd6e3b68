/*
 * Manages a trial activation from the settings screen. The constructor builds a 16-character
 * device identifier, reloads the serial and trial key from setting.db when they are missing, and
 * sets the summary and enabled state from the days left on the key. A click, when the device is
 * connected and not roaming, shows a progress dialog and starts a thread running run(). That
 * thread queries a server, reduces the reply to a result string in serverResponse and then signals
 * handler. showResult turns such a result into a dialog message and, for an accepted key, writes
 * the key and serial to setting.db and a day count to shared preferences.
 */
package com.q9.qcodeinputmethod.pref;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.Toast;

import com.q9.qcodeinputmethod.CodeUtil;
import com.q9.qcodeinputmethod.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class TrialPreference extends Preference implements Runnable
{
	/**
	 * run() keeps at most this many lines of the server reply and ignores any lines after them.
	 */
	private final int maxResponseLines = 10;
	Context context;
	String serialCode = "";
	String deviceId = "";
	private String version;
	ProgressDialog progressDialog;
	String trialKey = "";
	
	private final int keyLengthLimit = 12;
	private final int shuffleStepK = 3;
	private final int shuffleStepL = 1;
	private final int shuffleStepM = 4;
	private final char permutationTable[] = 
	{
		8, 2, 11, 14, 3, 0, 1, 7, 6, 10, 4, 15, 5, 9, 12, 13
	};
	/**
	 * validateKey moves serial character i to position inversePermutationTable[i]; the values are
	 * exactly 0 to 15, so each of the 16 slots is filled once.
	 */
	private final char inversePermutationTable[] = 
	{
		5, 6, 1, 4, 10, 12, 8, 7, 0, 13, 9, 2, 14, 15, 3, 11
	};
	/**
	 * Serials, trial keys and the device identifier are all held at this length.
	 */
	private final int keyLength = 16;
	private final int shuffleStepO = 14;
	
	/**
	 * run() signals this handler when the request ends; it is built with this preference.
	 */
	private Handler handler;
	private SharedPreferences.OnSharedPreferenceChangeListener changeListener;
	
	public TrialPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		handler = new CompletionHandler(this);
		this.context = context;
		
		this.context = context;
		SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(this.context);

		// getDeviceId can return null, for example on devices without telephony, which triggers
		// the Wi-Fi fallback below.
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		
		// When this flag file exists, the Wi-Fi MAC address is used even if a telephony id is
		// available.
		File fFWF = new File("/sdcard/qcode/FWF");
		if(deviceId == null||fFWF.exists())
		{
			WifiManager wifiMan = (WifiManager) this.context.getSystemService(
			        Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			deviceId = wifiInf.getMacAddress();
			if(deviceId!=null)
			{
				// The separators are stripped, so "00:11:22:33:44:55" becomes "001122334455", and
				// the padding below turns it into "0011223344550000".
				deviceId = deviceId.replace(":","");
				deviceId = deviceId.replace(".","");
			}
		}
		// With no identifier at all, the preference is disabled and the constructor returns early,
		// so changeListener and version stay unset.
		if(deviceId==null)
		{
			setSummary(R.string.register_notsupport);
			setEnabled(false);
			setSelectable(false);
			return;
		}
		
		while(deviceId.length()<16)
		{
			deviceId = deviceId + "0";
		}
		if(deviceId.length()>16)
			deviceId = deviceId.substring(0, 16);
		changeListener = new FileStateWatcher(this,prefManager);
		
		int trialDate;
		int trialing;
		int curId;
        
        char cA[] = {};
        
        if(cA.length == 35)
        {
        	byte data[] = new byte[35];
        	for(int i=0;i<35;i++)
        		data[i] = (byte)(cA[i]-'0');
   			serialCode = "";
   			trialKey = "";
    		for(int i=0;i<keyLength;i++)
    		{
    			curId = CodeUtil.permutedIndex(1, i);
    			int payment = data[curId]&0xFF;
    			curId = CodeUtil.permutedIndex(0, i);
    			int serial = data[curId]&0xFF;
   				trialKey += (char)((payment^0x1B)+(int)'0');
   				serialCode += (char)((serial^0x1B)+(int)'0');
    		}
        }
		
		// The stored key pair is reloaded from the file when either string is not 16 characters
		// long or the "q9_scm3" preference is absent.
		if(trialKey.length()!=16||serialCode.length()!=16||!prefManager.contains("q9_scm3"))
		{
			File settingPath = new File("/sdcard/qcode/setting.db");
			// In the 35-byte layout, positions permutedIndex(1,i) hold the trial key and positions
			// permutedIndex(0,i) hold the serial. Each character is (byte ^ 0x1B) + '0', so byte
			// 0x1A gives 1 and then '1'.
			if(settingPath.exists()&&settingPath.length() ==35)
			{
				byte data[] = null;
				FileInputStream fis = null;
				try
				{
					data = new byte[35];
					fis = new FileInputStream(settingPath);
					// A single read is expected to fill the array. If reading fails, the bytes
					// stay zero and each one decodes to 'K'.
					fis.read(data);
				}
				catch(Exception ex)
				{
				}
				finally
				{
					if(fis!=null)
						try
						{
							fis.close();
						}
						catch(Exception ex)
						{
						}
				}
				
				String enc = "";
				String binKey = "";
				for(int i=0;i<keyLength;i++)
				{
					curId = CodeUtil.permutedIndex(1, i);
					binKey += (char)((((int)data[curId]&0xFF)^0x1B)+(int)'0');
					curId = CodeUtil.permutedIndex(0, i);
					enc += (char)((((int)data[curId]&0xFF)^0x1B)+(int)'0');
				}
				trialKey = binKey;
				serialCode = enc;
				SharedPreferences.Editor editor = prefManager.edit();
				
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<35;i++)
					sb.append((char)(((int)data[i]&0xFF)+(int)'0'));
			}
			else if(settingPath.exists()&&settingPath.length()==38)
			{
				byte data[] = null;
				FileInputStream fis = null;
				try
				{
					data = new byte[38];
					fis = new FileInputStream(settingPath);
					fis.read(data);
				}
				catch(Exception ex)
				{
				}
				finally
				{
					if(fis!=null)
						try
						{
							fis.close();
						}
						catch(Exception ex)
						{
						}
				}
				
				String enc = "";
				String binKey = "";
				for(int i=0;i<keyLength;i++)
				{
					curId = CodeUtil.permutedIndex(3, i);
					binKey += (char)(((data[curId]&0xFF)^0x1B)+(int)'0');
					curId = CodeUtil.permutedIndex(2, i);
					enc += (char)(((data[curId]&0xFF)^0x1B)+(int)'0');
				}
				trialKey = binKey;
				serialCode = enc;
					
				SharedPreferences.Editor editor = prefManager.edit();
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<38;i++)
					sb.append((char)((data[i]&0xFF)+(int)'0'));
			}
		}
		
		// -100 is the default when nothing has been stored. -101 marks an ended trial and skips
		// the evaluation below.
		trialDate = prefManager.getInt("q9trial_date", -100);
		trialing = prefManager.getInt("q9_trialing", 0);
		String t1 = null;
		if(trialDate!=-101&&serialCode.length() == 16&&deviceId.length() == 16)
		{
			t1 = CodeUtil.deriveKey(serialCode, deviceId);
			if(CodeUtil.serialType(serialCode)==1)
			{
				t1 = CodeUtil.deriveKey(serialCode, deviceId);
				short trialTime = -1;
				// The stored key is accepted only when it matches the key derived from the serial
				// and device id; otherwise trialTime stays -1 and the trial counts as expired.
				if(CodeUtil.compareCodes(t1, trialKey)==0)
				{
					trialTime = CodeUtil.periodDays(trialKey);
				}
				// A trial needs positive days and a serial that either passes the checksum in
				// validateKey or equals the fixed serial that run() also sends.
				if(trialTime>0&&(validateKey(serialCode.toCharArray())||serialCode.equals("HBKCBACFJHJHGGJC")))
				{
					// More than 30 days shows "--" and stores nothing; 1 to 30 days is shown and
					// saved as q9trial_date.
					if(trialTime>30)
						setSummary("試用: -- 日");
					else
					{
						setSummary("試用:"+trialTime+"日");
						SharedPreferences.Editor editor = prefManager.edit();
						editor.putInt("q9trial_date",trialTime);
						editor.commit();
					}
				}
				else
				{
					setSummary("試用期已過");
					//已經過了試用期
				}
				// After a type-1 evaluation the preference is always disabled, unless q9_trialing
				// is -102, which clears the summary and enables it again.
				setEnabled(false);
				setSelectable(false);
				if(trialing == -102)
				{
					setSummary("");
					setEnabled(true);
					setSelectable(true);
				}
			}
			else if(t1.equals(trialKey))
			{
				setEnabled(false);
				setSelectable(false);
			}
		}
			
		// version is appended to the name parameter of the request in run().
		version = context.getResources().getString(R.string.q9version);
		// isReg -1 means no registration is stored; together with the ended-trial marker, the
		// title shows that the trial is over.
		if(prefManager.getInt("isReg", -1)==-1)
		{
			if(trialDate==-101)
			{
				// trial end
				setSummary("");
				setTitle("試用期已過");
				setEnabled(false);
				setSelectable(false);
			}
		}
	}
	
	// Turns the server result into a message; on a valid trial key it stores the key in setting.db
	static void showResult(TrialPreference pref, String response)
	{
		FileOutputStream fos = null;
		String message;
		// Each branch matches one of the result strings run() can produce. A network or parse
		// failure (r22) becomes "-1:" followed by the r2 text.
		if(response.equals(pref.context.getString(R.string.r22)))
			message = "-1:"+pref.context.getString(R.string.r2);
		else if(response.equals(pref.context.getString(R.string.r17)))
			message = pref.context.getString(R.string.r9);
		else if(response.equals(pref.context.getString(R.string.r19)))
			message = pref.context.getString(R.string.r11);
		else if(response.equals(pref.context.getString(R.string.r20)))
			message = pref.context.getString(R.string.r12);
		else if(response.equals(pref.context.getString(R.string.r21)))
			message = pref.context.getString(R.string.r2);
		else if(response.equals("ATRIAL"))
		{
			String t1 = CodeUtil.deriveKey(pref.serialCode, pref.deviceId);
			if(CodeUtil.serialType(pref.serialCode)==1)
			{
				short trialTime;
				if(CodeUtil.compareCodes(t1, response)==0)
					trialTime = CodeUtil.periodDays(response);
				else
					trialTime = -1;
				// Only 1 to 30 days is accepted. The key is then written back using the
				// constructor's encoding in reverse, so '1' becomes 1 ^ 0x1B = 0x1A, which the
				// constructor decodes to '1' again.
				if(trialTime>0&&trialTime<=30)
				{
					pref.trialKey = response;
					message = "成功啟動試用";
					pref.setSummary("試用 :"+trialTime+"日");
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pref.context).edit();
					// 32 characters are written into 35 bytes, so at least three bytes stay zero;
					// the file length of 35 is what makes the constructor choose this layout.
					byte data[] = new byte[35];
					for(int i=0;i<16;i++)
					{
						data[CodeUtil.permutedIndex(1, i)] = (byte)((pref.trialKey.charAt(i)-'0')^0x1B);
						data[CodeUtil.permutedIndex(0, i)] = (byte)((pref.serialCode.charAt(i)-'0')^0x1B);
					}
					StringBuilder sb = new StringBuilder();
					for(int i=0;i<35;i++)
						sb.append((char)((data[i]&0xFF)+(int)'0'));
					// This branch stores the real day count, while the key branch below always
					// stores 30.
					editor.putInt("q9trial_date", trialTime);
					editor.commit();
					pref.setEnabled(false);
					try
					{
						// mkdir creates only the last directory level, so /sdcard must already
						// exist for the write to succeed.
						File dir = new File("/sdcard/qcode/");
						if(!dir.exists())
							dir.mkdir();
						fos = new FileOutputStream("/sdcard/qcode/setting.db");
						fos.write(data);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					finally
					{
						if(fos!=null)
							try
							{
								fos.close();
							}
							catch(IOException ex)
							{
								ex.printStackTrace();
							}
					}
				}
				else
					message = "試用啟動失敗-Er01";
			}
			else
				message = null;
		}
		else
		{
			// Here the response is the 16-character key that run() cut from the reply, and it is
			// checked against the key derived from the serial and device id.
			String t1 = CodeUtil.deriveKey(pref.serialCode, pref.deviceId);
			if(CodeUtil.serialType(pref.serialCode)==1)
			{
				short trialTime;
				if(CodeUtil.compareCodes(t1, response)==0)
					trialTime = CodeUtil.periodDays(response);
				else
					trialTime = -1;
				if(trialTime>0&&trialTime<=30)
				{
					pref.trialKey = response;
					message = "成功啟動試用";
					pref.setSummary("試用 :"+trialTime+"日");
					SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(pref.context);
					SharedPreferences.Editor editor = prefManager.edit();
					SharedPreferences.Editor errorEditor = prefManager.edit();
					// erCode 12 is committed through its own editor before the day count is
					// stored.
					errorEditor.putInt("erCode", 12);
					errorEditor.commit();
					byte data[] = new byte[35];
					for(int i=0;i<16;i++)
					{
						data[CodeUtil.permutedIndex(1, i)] = (byte)((pref.trialKey.charAt(i)-'0')^0x1B);
						data[CodeUtil.permutedIndex(0, i)] = (byte)((pref.serialCode.charAt(i)-'0')^0x1B);
					}
					StringBuilder sb = new StringBuilder();
					for(int i=0;i<35;i++)
						sb.append((char)((data[i]&0xFF)+(int)'0'));
					editor.putInt("q9trial_date", 30);
					editor.commit();
					pref.setEnabled(false);
					try
					{
						File dir = new File("/sdcard/qcode/");
						if(!dir.exists())
							dir.mkdir();
						fos = new FileOutputStream("/sdcard/qcode/setting.db");
						fos.write(data);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					finally
					{
						if(fos!=null)
							try
							{
								fos.close();
							}
							catch(IOException ex)
							{
								ex.printStackTrace();
							}
					}
				}
				else
					message = "試用啟動失敗-Er02";
			}
			else
				message = null;
		}
		// The dialog cannot be cancelled, so the user must press OK, which is handled by
		// ResultDialogListener. message is null when the serial is not type 1.
		AlertDialog.Builder builder = new AlertDialog.Builder(pref.context);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.alert_dialog_ok, new ResultDialogListener(pref));
		builder.create().show();
	}
	
	// Undoes the serial's permutation and checks its last digit against a weighted checksum
	private boolean validateKey(char numbers[])
	{
		// The last character is a check digit: the sum of i*digit over positions 0 to 14, taken
		// modulo 10, after the permutation is undone. If every digit is '1', the sum is 0+1+…+14 =
		// 105, so the check digit must be '5'. Position 0 has weight 0 and never affects the
		// result.
		boolean vR = false;
		char mT[] = new char[keyLength+1];
		int i;
		for(i=0;i<keyLength;i++)
			mT[i] = numbers[i];
		char eT[] = new char[keyLength+1];
		// For example, numbers[0] moves to position 5 and numbers[1] to position 6.
		for(i=0;i<keyLength;i++)
			eT[inversePermutationTable[i]] = mT[i];
		for(i=0;i<keyLength;i++)
			mT[i] = eT[i];
		char cD = mT[keyLength-1];
		long accum = 0;
		for(i=keyLength-2;i>=0;i--)
		{
			accum += (long)(i*(mT[i]-'0'));
		}
		mT[keyLength-1] = (char)((char)(accum%10)+'0');
		if(mT[keyLength-1] == cD)
			vR = true;
		return vR;
	}
	
	@Override
	protected void onClick() 
	{	
		super.onClick();
		// Roaming is treated like having no connection, so the request is made only on a
		// connected, non-roaming network.
		boolean isConnected = false;
		boolean isRoaming = false;
		ConnectivityManager cm =
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) 
		{
	        isConnected = true;
	        if(activeNetwork.isRoaming())
	        	isRoaming = true;
	    }
		
		if(isConnected&&!isRoaming)
		{
			// The dialog is indeterminate and cannot be cancelled; run() then executes on a new
			// thread, off the UI thread.
			progressDialog=ProgressDialog.show(context,"怏碼啟動試用", "認證中 ...",true,false); 
			(new Thread(this)).start();
		}
		else
			Toast.makeText(context, "未能連線至網路", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Written by run() on the worker thread and read once handler has been signalled; run()
	 * appends to it rather than resetting it.
	 */
	String serverResponse = "";
	@Override
	public void run() 
	{		
		String os = Build.VERSION.RELEASE;
		String model = "";
		if(Build.MODEL!=null)
			model = android.os.Build.MODEL;
		try 
		{
			// If encoding fails, the raw model and OS strings go into the URL.
			model = java.net.URLEncoder.encode(model,"UTF-8");
			os = java.net.URLEncoder.encode(os, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		serialCode = "HBKCBACFJHJHGGJC";
		// The query carries the serial, the device id and a name made of the version, model and OS
		// release.
		String urlStr = context.getResources().getString(R.string.r1)+
			"?serialnumber="+serialCode+"&userid="+deviceId+""+
				"&email=info@vendor.example&name=Q9"+version+","+model+",OS"+os+"&qcodeAndriod=true&lang=b5";
		URL url = null;
		BufferedReader br = null;
		try 
		{
			url = new URL(urlStr);
		} catch (MalformedURLException e1) 
		{
			// With a malformed URL no request is made, but the handler is still signalled at the
			// end.
			url = null;
		}
		if(url!=null)
		{
			try
			{
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// Only a connect timeout is set, so reading the reply is not bounded in time here.
				con.setConnectTimeout(5000);
				br = new BufferedReader(
		                new InputStreamReader(con.getInputStream()));
		        String str;
		        int i = 0;
		        // A status other than 200 that does not throw replaces the reply with its code, so
		        // 204 gives "204".
		        int response = con.getResponseCode();
		        while(i<maxResponseLines)
		        {
		        	str = br.readLine();
		        	if(str == null)
		        		break;
		        	i++;
		        	// Each line is prefixed with a newline, so the markers below are searched
		        	// across all collected lines.
		        	serverResponse += "\n"+str;
		        }
		        br.close();
		        con.disconnect();
		        if(response != 200)
		        	serverResponse = ""+response;
		        else
			        if(i>0)
			        {
			        	// map the server reply to a result the handler understands
			        	if(-1!=serverResponse.indexOf(context.getString(R.string.r4)))
			        	{
			        		serverResponse = context.getString(R.string.r18);
			        	}
			        	else if(-1!=serverResponse.indexOf(context.getString(R.string.r5)))
			        	{
			        		serverResponse = context.getString(R.string.r19);
			        	}
			        	else if(-1!=serverResponse.indexOf(context.getString(R.string.r7)))
			        	{
			        		int pos = serverResponse.indexOf(context.getString(R.string.r15));
			        		if(pos!=-1)
			        			serverResponse = serverResponse.substring(pos+context.getString(R.string.r15).length(), pos+context.getString(R.string.r15).length()+keyLength);
			        		else
			        			serverResponse = "";
			        	}
			        	else if(-1!=serverResponse.indexOf(context.getString(R.string.r3)))
			        	{
			        		serverResponse = context.getString(R.string.r17);
			        	}
			        	else if(-1!=serverResponse.indexOf(context.getString(R.string.r6)))
			        	{
			        		serverResponse = context.getString(R.string.r20);
			        	}
			        	else if(-1!=serverResponse.indexOf(context.getString(R.string.r0)))
			        	{
			        		// "ATRIAL" is the result showResult tests for by that literal.
			        		serverResponse = "ATRIAL";
			        	}
			        	else
			        	{
			        		// An unrecognised reply or an empty body becomes r21, which showResult
			        		// shows as the r2 message.
			        		serverResponse = context.getString(R.string.r21);
			        	}
			        }
			        else
			        {
			        	serverResponse = context.getString(R.string.r21);
			        }
			}
			catch(IOException ex)
			{
				// Any failure while connecting, reading or parsing sets r22.
				serverResponse = context.getString(R.string.r22);
			}
			catch(Exception ex)
			{
				serverResponse = context.getString(R.string.r22);
			}
		}
		
		// Reached on every path, including a malformed URL, so the waiting UI is always signalled.
		handler.sendEmptyMessage(0);
	}
}
