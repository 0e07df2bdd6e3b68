/*
 * Registers the input method against a serial number and shows whether this device is already
 * registered. The constructor builds a 16-character device id from the telephony id or the Wi-Fi
 * MAC address. It then loads stored 38-byte registration records, unscrambles a code and a serial
 * from each, and checks them with CodeUtil to set the title, summary and enabled state. Confirming
 * the dialog makes onClick validate the entered serial and start run() on a worker thread, which
 * queries the server, leaves a reduced result in serverResponse and signals the handler.
 * showRegisterResult interprets such a result, updates the preference, writes the new record to
 * disk and shows an alert; run must finish first because it fills serverDayStamp, regPeriod and
 * serverResponseFull.
 */
package com.q9.qcodeinputmethod.pref;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
import java.util.Calendar;

/**
 * The Runnable side is the network request in run(), started from the dialog's positive button so
 * the HTTP call stays off the UI thread.
 */
public class SerialRegisterPreference extends DialogPreference implements Runnable {
	
	public static String defaultText = "";
	
	/**
	 * Shown in onClick just before the worker thread starts; dismissing it is left to whoever
	 * handles the handler message.
	 */
	ProgressDialog progressDialog;
	/**
	 * Upper-cased text from the dialog's ID field; onClick only starts a request when it is
	 * exactly 16 characters, and run, showRegisterResult and the written record all use it.
	 */
	String inputSerial = "";
	/**
	 * Serial decoded from the scm record; each character is '0' plus an unscrambled byte value, so
	 * values above 9 become letters.
	 */
	String scmSerial = "";
	
	private String email = "";

	/**
	 * Ends up exactly 16 characters after padding with '0' or truncating, and is the key passed to
	 * CodeUtil.deriveKey and computePeriodCode and sent as userid.
	 */
	String deviceId = "";
	/**
	 * Only filled when usesMacAddress is true; normalised to 16 characters and sent to the server
	 * as xuid.
	 */
	private String macAddress = "";
	String scmCode = "";

	private String authzSerial = "";
	private String authzCode = "";
	/**
	 * Written by run() on the worker thread and reduced to either a known result string, an HTTP
	 * status, a 16-character code or an empty string.
	 */
	String serverResponse = "";
	/**
	 * Raw reply kept before serverResponse is cut down; in MAC mode run() shortens it to the
	 * second 16-character code written to the authz record.
	 */
	String serverResponseFull = "";

	/**
	 * True when a telephony id exists and the /sdcard/qcode/FWF file is absent; it adds xuid to
	 * the request, forces the scm target and adds a second authz record on success.
	 */
	boolean usesMacAddress = false;
	Context context;

	private final int ALPHA_SIZE = 10;
	private final int BETA_SIZE = 12;
	private final int GAMMA_SIZE = 3;
	private final int DELTA_SIZE = 1;
	private final int EPSILON_SIZE = 4;
	
	private final int CODE_LENGTH = 16;
	/**
	 * Day number parsed from the server reply; 0 means none was parsed, and showRegisterResult
	 * then rejects a period registration.
	 */
	int serverDayStamp = 0;
	/**
	 * Period parsed from the server reply and stored as regVPeriod when the day stamp agrees with
	 * the device date.
	 */
	int regPeriod = 0;

	private final int ZETA_SIZE = 14;

	private final char[] shuffleTableA = { 8, 2, 11, 14, 3, 0, 1, 7, 6, 10, 4,
			15, 5, 9, 12, 13 };
	/**
	 * Permutation used by checkSerialChecksum: entry ii is the position that character ii moves to
	 * before the check digit is computed.
	 */
	private final char[] shuffleTableB = { 5, 6, 1, 4, 10, 12, 8, 7, 0, 13, 9,
			2, 14, 15, 3, 11 };
	
	/**
	 * Receives an empty message at the end of run() on every path, including a malformed URL.
	 */
	private Handler handler = new ProgressHandler(this);
	/**
	 * Appended after "QCode" in the name parameter of the registration request.
	 */
	private String versionString;

	/**
	 * Works in three phases: obtain a 16-character device id, load and unscramble stored
	 * registration records, then validate them and set title, summary and enabled state. Several
	 * branches return early and leave the preference in its current state.
	 */
	public SerialRegisterPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		versionString = context.getResources().getString(R.string.q9version);

		setDialogLayoutResource(R.layout.reginfo_layout);

		this.context = context;

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this.context);

		TelephonyManager tMgr = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId returns null when the device has no telephony id, which sends control to the
		// branch that uses the MAC address as the device id instead.
		deviceId = tMgr.getDeviceId();
		// Existence of this file forces the MAC-as-device-id branch even when a telephony id is
		// available.
		File force = new File("/sdcard/qcode/FWF");

		if (deviceId != null && !force.exists()) {
			{
				usesMacAddress = true;
				WifiManager wr = (WifiManager) this.context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wrInfo = wr.getConnectionInfo();

				// The MAC is used as a second identifier alongside the telephony id here, not as
				// the device id.
				macAddress = wrInfo.getMacAddress();
				// briefly switch Wi-Fi on to obtain the MAC address
				if ((macAddress == null || macAddress.equalsIgnoreCase(""))&& !wr.isWifiEnabled()) {
					Toast.makeText(this.context.getApplicationContext(), 
						"取得用戶編號中...",
						Toast.LENGTH_SHORT).show();

					// Up to 10 attempts 200 ms apart, roughly two seconds in all, stopping as soon
					// as getMacAddress returns non-null.
					int count = 0;
					while (macAddress == null && count < 10) {
						wr.setWifiEnabled(true);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						wrInfo = wr.getConnectionInfo();
						macAddress = wrInfo.getMacAddress();
						++count;
					}
					// Wi-Fi is switched back off only in this branch, where it was off before the
					// loop.
					wr.setWifiEnabled(false);
				}
				if(macAddress!=null) {
					// Separators are stripped before padding, so "AA:BB:CC:DD:EE:FF" becomes
					// "AABBCCDDEEFF" and then "AABBCCDDEEFF0000" after four '0' characters are
					// appended.
					macAddress = macAddress.replace(":", "");
					macAddress = macAddress.replace(".", "");
				} else {
					// A MAC that still could not be read becomes sixteen '0' characters after
					// padding rather than null.
					macAddress = "";
				}
				while (macAddress.length() < 16) {
					macAddress = macAddress + "0";
				}
				if (macAddress.length() > 16) {
					macAddress = macAddress.substring(0, 16);
				}
			}
		} else {
			{
				
				// Without a usable telephony id the MAC address itself becomes deviceId, obtained
				// with the same switch-on-and-retry loop.
				WifiManager wr = (WifiManager) this.context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wrInfo = wr.getConnectionInfo();
				deviceId = wrInfo.getMacAddress();
				
				int count = 0;
				if ((deviceId == null || deviceId.equalsIgnoreCase(""))&& !wr.isWifiEnabled()) {
					Toast.makeText(this.context.getApplicationContext(), 
						"取得用戶編號中...",
						Toast.LENGTH_SHORT).show();
					while (deviceId == null && count < 10) {
						wr.setWifiEnabled(true);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						wrInfo = wr.getConnectionInfo();
						deviceId = wrInfo.getMacAddress();
						++count;
					}
					wr.setWifiEnabled(false);
					
				}
				// With no identifier at all the preference is marked unsupported and disabled, and
				// none of the record loading or validation below runs.
				if(deviceId==null) {
					setSummary(R.string.register_notsupport);
					setEnabled(false);
					setSelectable(false);
					return;					
				}
				
				if(deviceId!=null) {
					deviceId = deviceId.replace(":", "");	
					deviceId = deviceId.replace(".", "");	
				}
			}
		}

		// Pads or truncates to 16 characters; for example a 15-digit telephony id gains one
		// trailing '0'.
		if(deviceId!=null) {
			while (deviceId.length()<16) {
				deviceId = deviceId+"0";
			}
			if(deviceId.length()>16) {
				deviceId = deviceId.substring(0, 16);
			}
			
			char testRegCode[] = {};
			if (testRegCode.length == 38) {
				byte inputCodes2[] = new byte[38];
				for (int ii = 0; ii < 38; ++ii) {
					byte n = (byte) (testRegCode[ii] - '0');
					inputCodes2[ii] = n;
				}

				scmSerial = "";
				scmCode = "";
				for (int ii = 0; ii < 16; ++ii) {
					int value = (inputCodes2[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(3,ii)] & 0xFF) ^ 0x1B;
					int value2 = (inputCodes2[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(2,ii)] & 0xFF) ^ 0x1B;

					scmCode += (char) ('0' + value);
					scmSerial += (char) ('0' + value2);
				}
			}

			char testRegCode2[] = {};
			if (testRegCode2.length == 38) {
				byte inputCodes2[] = new byte[38];
				for (int ii = 0; ii < 38; ++ii) {
					byte n = (byte) (testRegCode2[ii] - '0');
					inputCodes2[ii] = n;
				}

				authzSerial = "";
				authzCode = "";
				for (int ii = 0; ii < 16; ++ii) {
					int value = (inputCodes2[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(3,ii)] & 0xFF) ^ 0x1B;
					int value2 = (inputCodes2[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(2,ii)] & 0xFF) ^ 0x1B;

					authzCode += (char) ('0' + value);
					authzSerial += (char) ('0' + value2);
				}
			}

			// When the scm values are not already usable, the record is read from external storage
			// if a file of exactly 38 bytes exists there, otherwise from a private app file.
			if (scmCode.length() != 16 || scmSerial.length() != 16 || !pref.contains("")) {

				byte inputCodes[] = null;
				
				File checkPrice = new File("/sdcard/qcode/scm");
				if (checkPrice.exists()&& checkPrice.length() == 38) {
					FileInputStream in = null;
					try {
						inputCodes = new byte[38];
						// read from storage
						in = new FileInputStream(checkPrice);
						// A single read of up to 38 bytes; any exception is swallowed, leaving
						// unread bytes as zero.
						in.read(inputCodes);
					} catch (Exception e) {
					} finally {
						try {
							if (in != null) {
								in.close();
							}
						} catch (Exception e2) {
						}
					}

					// the 38-byte record holds the scrambled code and serial
					for (int i = 0; i < 16; ++i) {
						// Each of the 16 digits is the byte at a CodeUtil.permutedIndex position
						// XOR 0x1B, appended as '0' plus that value; for example byte 0x0A gives
						// 0x11, which is 17, and '0' plus 17 is 'A'.
						int value = (inputCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(3,i)] & 0xFF) ^ 0x1B;
						int value2 = (inputCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(2,i)] & 0xFF) ^ 0x1B;

						scmCode += (char) ('0' + value);
						scmSerial += (char) ('0' + value2);
					}

					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < inputCodes.length; i++) {
						int b = inputCodes[i] & 0xff;
						sb.append((char) ('0' + (b)));
					}
				} else {
					// openFileInput throws FileNotFoundException when the private file is missing,
					// which lands in the catch and only logs.
					try {
						Log.e("read start","private scm");
						FileInputStream in = context.openFileInput(
								"");
						inputCodes = new byte[38];
						in.read(inputCodes);
						in.close();
						Log.e("read start",""+inputCodes.length);
						if (in != null && inputCodes.length == 38) {
							// Same unscrambling as the external-file path: permutedIndex(3,i)
							// yields code digits and permutedIndex(2,i) yields serial digits.
							for (int i = 0; i < 16; ++i) {
								int value = (inputCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(3,i)] & 0xFF) ^ 0x1B;
								int value2 = (inputCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(2,i)] & 0xFF) ^ 0x1B;
								scmCode += (char) ('0' + value);
								scmSerial += (char) ('0' + value2);
							}

							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < inputCodes.length; i++) {
								int b = inputCodes[i] & 0xff;
								sb.append((char) ('0' + (b)));
							}
						} else {
							Log.e("read error", "private scm not found 1");
						}
					} catch (Exception e) {
						Log.e("read error", "private scm not found");
					}
				}
			}

			// The authz record is loaded the same way from /sdcard/qcode/authz or a private file
			// and unscrambled into authzCode and authzSerial.
			if (authzCode.length() != 16 || authzSerial.length() != 16 || !pref.contains("")) {
				byte inputCodes[] = null;

				File checkPrice = new File("/sdcard/qcode/authz");
				if (checkPrice.exists()&& checkPrice.length() == 38) {
					FileInputStream in = null;
					try {
						inputCodes = new byte[38];
						// read from storage
						in = new FileInputStream(checkPrice);
						in.read(inputCodes);
					} catch (Exception e) {
					} finally {
						try {
							if (in != null) {
								in.close();
							}
						} catch (Exception e2) {
						}
					}

					// Characters are appended with +=, so the result is 16 characters only when
					// the field started out empty.
					for (int i = 0; i < 16; ++i) {
						int value = (inputCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(3,i)] & 0xFF) ^ 0x1B;
						int value2 = (inputCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(2,i)] & 0xFF) ^ 0x1B;

						authzCode += (char) ('0' + value);
						authzSerial += (char) ('0' + value2);
					}

					pref.edit();

					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < inputCodes.length; i++) {
						int b = inputCodes[i] & 0xff;
						sb.append((char) ('0' + (b)));
					}
				} else {
					FileInputStream in = null;
					Log.e("read start","");
					try {
						in = context.openFileInput(
								"");
						inputCodes = new byte[38];
						in.read(inputCodes);
						in.close();
						if (in != null && inputCodes.length == 38) {
							for (int i = 0; i < 16; ++i) {
								int value = (inputCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(3,i)] & 0xFF) ^ 0x1B;
								int value2 = (inputCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(2,i)] & 0xFF) ^ 0x1B;

								authzCode += (char) ('0' + value);
								authzSerial += (char) ('0' + value2);
							}

							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < inputCodes.length; i++) {
								int b = inputCodes[i] & 0xff;
								sb.append((char) ('0' + (b)));
							}
						} else {
							Log.e("read error", "private authz not found 1");
						}
					} catch (Exception e) {
						Log.e("read error", "private authz not found");
					}
				}
			}


			// regBetaFlag comes from isReg, which showRegisterResult sets to 1 after a successful
			// registration, and trial from q9_trialing.
			int scmVerifySerialNumberAlready = pref.getInt("",-100);
			int regBetaFlag = pref.getInt("isReg", -1);
			int trial = pref.getInt("q9_trialing", -100);
			
			// The first path handles a device still in trial with isReg unset; the authz record is
			// tried first and the scm record is the fallback.
			if(regBetaFlag==-1&&trial==1) {
				if(scmVerifySerialNumberAlready != -100 || scmVerifySerialNumberAlready != -101) {

					// authz
					if (authzSerial.length() == 16 && deviceId.length() == 16) {
						// For serial type 0 the registration holds only if
						// CodeUtil.deriveKey(serial, deviceId) equals the stored code exactly;
						// success shows serial and code, disables the preference and commits
						// removeTrial = 1.
						if (com.q9.qcodeinputmethod.CodeUtil.serialType(authzSerial) == 0) {
							String authzCode2 = com.q9.qcodeinputmethod.CodeUtil.deriveKey(authzSerial, deviceId);
							if (authzCode2.equals(authzCode)) {
								setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(authzSerial).append("").append(this.context.getString(R.string.regcode_label)).append(authzCode).toString());
								setTitle(R.string.register_already);
								setEnabled(false);
								setSelectable(false);
								Editor e = pref.edit();
								e.putInt("removeTrial", 1);// 已註冊-無期限版-不需要試用版
								e.commit();
							} else {
								// If the authz code does not match, the scm record is checked the
								// same way.
								if (scmSerial.length() == 16 && deviceId.length() == 16) {
									if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 0) {
										String scmCode2 = com.q9.qcodeinputmethod.CodeUtil.deriveKey(scmSerial, deviceId);
		
										if (scmCode2.equals(scmCode)) {
											setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
											setTitle(R.string.register_already);
											setEnabled(false);
											setSelectable(false);
											Editor e = pref.edit();
											e.putInt("removeTrial", 1);// 已註冊-無期限版-不需要試用版
											e.commit();
										} else {
											
										}
									}
									
									else if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 1) {
										// 更長時間期限-有期限
										int mDay = pref.getInt("regVPeriod", -1);
										if (mDay == -1) {
											setTitle("裝置日期不正確，請重新注冊");
											setSummary("請於設定＞日期與時間中開啟＂自動判斷日期和時間＂\n或手動設置正確日期");
											} else {
											short dayObtain = 0;
											// compareCodes returning 0 is treated as a match,
											// after which periodDays reads the number of days from
											// the stored code; any other return leaves dayObtain
											// at 0.
											int tempDay = com.q9.qcodeinputmethod.CodeUtil.compareCodes(com.q9.qcodeinputmethod.CodeUtil.computePeriodCode(scmSerial, deviceId), scmCode);
											if (tempDay == 0) {
												dayObtain = com.q9.qcodeinputmethod.CodeUtil.periodDays(scmCode);
											}
											
											// Accepted only when 0 < dayObtain <= regVPeriod; for
											// example 30 days against a stored 365 passes, while
											// 400 against 365 fails.
											if (dayObtain <= mDay && dayObtain > 0) {
												setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
												setTitle(new StringBuilder(String.valueOf(this.context.getString(R.string.register_already))).append("").append(dayObtain).append("").toString());
												setEnabled(false);
												setSelectable(false);
												regBetaFlag = 1;
												Editor e = pref.edit();
												e.putInt("removeTrial", 1);// 已註冊-期限內-不需要試用版
												e.commit();
											} else {
												// On failure the local flag is reset so the final
												// block re-enables registration, and the preferences
												// are rewritten.
												regBetaFlag = -1;
												
												Editor e = pref.edit();
												e.putInt("", -100);
												e.putInt("", -1);
												e.commit();
											}
										}
									}
								}
							}
						} else if (com.q9.qcodeinputmethod.CodeUtil.serialType(authzSerial) == 1) {
							// 更長時間期限-有期限
							int mDay = pref.getInt("regVPeriod", -1);
							if (mDay == -1) {
								setTitle("裝置日期不正確，請重新注冊");
								setSummary("請於設定＞日期與時間中開啟＂自動判斷日期和時間＂\n或手動設置正確日期");
							} else {
								short dayObtain = 0;
								int tempDay = com.q9.qcodeinputmethod.CodeUtil.compareCodes(com.q9.qcodeinputmethod.CodeUtil.computePeriodCode(authzSerial, deviceId), authzCode);
								if (tempDay == 0) {
									dayObtain = com.q9.qcodeinputmethod.CodeUtil.periodDays(authzCode);
								}
								// Same period rule for the authz record: the decoded day count
								// must be positive and not above regVPeriod, otherwise the scm
								// record is tried.
								if (dayObtain <= mDay && dayObtain > 0) {
									setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(authzSerial).append("").append(this.context.getString(R.string.regcode_label)).append(authzCode).toString());
									setTitle(new StringBuilder(String.valueOf(this.context.getString(R.string.register_already))).append("").append(dayObtain).append("").toString());
									setEnabled(false);
									setSelectable(false);
									Editor e = pref.edit();
									e.putInt("removeTrial", 1);// 已註冊-期限內-不需要試用版
									e.commit();
									
								} else {
									if (scmSerial.length() == 16 && deviceId.length() == 16) {
										if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 0) {
											String scmCode2 = com.q9.qcodeinputmethod.CodeUtil.deriveKey(scmSerial, deviceId);

											if (scmCode2.equals(scmCode)) {
												setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
												setTitle(R.string.register_already);
												setEnabled(false);
												setSelectable(false);
												Editor e = pref.edit();
												e.putInt("removeTrial", 1);// 已註冊-無期限版-不需要試用版
												e.commit();
											} else {

											}
										}
										
										else if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 1) {
											// 更長時間期限-有期限
											int scmVerifyDayOfMonthSerialNumber = pref.getInt("regVPeriod", -1);
											if (scmVerifyDayOfMonthSerialNumber == -1) {
												setTitle("裝置日期不正確，請重新注冊");
												setSummary("請於設定＞日期與時間中開啟＂自動判斷日期和時間＂\n或手動設置正確日期");
												} else {
												short scmVerifyDayOfMonthSerialNumberObtained = 0;
												int scmVerifyDayOfMonthSerialNumberEQ = com.q9.qcodeinputmethod.CodeUtil.compareCodes(com.q9.qcodeinputmethod.CodeUtil.computePeriodCode(scmSerial, deviceId), scmCode);
												if (scmVerifyDayOfMonthSerialNumberEQ == 0) {
													scmVerifyDayOfMonthSerialNumberObtained = com.q9.qcodeinputmethod.CodeUtil.periodDays(scmCode);
												}
												
												if (scmVerifyDayOfMonthSerialNumberObtained <= scmVerifyDayOfMonthSerialNumber && scmVerifyDayOfMonthSerialNumberObtained > 0) {
													setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
													setTitle(new StringBuilder(String.valueOf(this.context.getString(R.string.register_already))).append("").append(scmVerifyDayOfMonthSerialNumberObtained).append("").toString());
													setEnabled(false);
													setSelectable(false);
													regBetaFlag = 1;
													Editor e = pref.edit();
													e.putInt("removeTrial", 1);// 已註冊-期限內-不需要試用版
													e.commit();
												} else {
													regBetaFlag = -1;
													
													Editor e = pref.edit();
													e.putInt("", -100);
													e.putInt("", -1);
													e.commit();
												}
											}
										}
									} else {
										// A scm serial or device id that is not 16 characters also
										// resets the registration state.
										regBetaFlag = -1;

										Editor e = pref.edit();
										e.putInt("", -100);
										e.putInt("", -1);
										e.commit();
									}
								}
							}
						}
					} else {
						// With no usable authz record, only the scm record is validated, by the
						// same type 0 and type 1 rules.
						if (scmSerial.length() == 16 && deviceId.length() == 16) {
							if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 0) {
								String scmCode2 = com.q9.qcodeinputmethod.CodeUtil.deriveKey(scmSerial, deviceId);

								if (scmCode2.equals(scmCode)) {
									setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
									setTitle(R.string.register_already);
									setEnabled(false);
									setSelectable(false);
									Editor e = pref.edit();
									e.putInt("removeTrial", 1);// 已註冊-無期限版-不需要試用版
									e.commit();
								} else {
									
								}
							}
							
							else if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 1) {
								// 更長時間期限-有期限
								int scmVerifyDayOfMonthSerialNumber = pref.getInt("regVPeriod", -1);
								if (scmVerifyDayOfMonthSerialNumber == -1) {
									setTitle("裝置日期不正確，請重新注冊");
									setSummary("請於設定＞日期與時間中開啟＂自動判斷日期和時間＂\n或手動設置正確日期");
									} else {
									short scmVerifyDayOfMonthSerialNumberObtained = 0;
									int scmVerifyDayOfMonthSerialNumberEQ = com.q9.qcodeinputmethod.CodeUtil.compareCodes(com.q9.qcodeinputmethod.CodeUtil.computePeriodCode(scmSerial, deviceId), scmCode);
									if (scmVerifyDayOfMonthSerialNumberEQ == 0) {
										scmVerifyDayOfMonthSerialNumberObtained = com.q9.qcodeinputmethod.CodeUtil.periodDays(scmCode);
									}
									
									if (scmVerifyDayOfMonthSerialNumberObtained <= scmVerifyDayOfMonthSerialNumber && scmVerifyDayOfMonthSerialNumberObtained > 0) {
										setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
										setTitle(new StringBuilder(String.valueOf(this.context.getString(R.string.register_already))).append("").append(scmVerifyDayOfMonthSerialNumberObtained).append("").toString());
										setEnabled(false);
										setSelectable(false);
										regBetaFlag = 1;
										Editor e = pref.edit();
										e.putInt("removeTrial", 1);// 已註冊-期限內-不需要試用版
										e.commit();
									} else {
										regBetaFlag = -1;
										
										Editor e = pref.edit();
										e.putInt("", -100);
										e.putInt("", -1);
										e.commit();
									}
								}
							}
						}
					}
					
					versionString = context.getResources().getString(R.string.q9version);
				}
				Log.e("error", "");
			} else if (regBetaFlag == 1 && scmVerifySerialNumberAlready>=0) {
				if (authzSerial.length() == 16 && deviceId.length() == 16) {
					if (com.q9.qcodeinputmethod.CodeUtil.serialType(authzSerial) == 0) {
						String authzCode2 = com.q9.qcodeinputmethod.CodeUtil.deriveKey(authzSerial, deviceId);
						if (authzCode2.equals(authzCode)) {
							setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(authzSerial).append("").append(this.context.getString(R.string.regcode_label)).append(authzCode).toString());
							setTitle(R.string.register_already);
							setEnabled(false);
							setSelectable(false);
							Editor e = pref.edit();
							e.putInt("removeTrial", 1);// 已註冊-無期限版-不需要試用版
							e.commit();
						} else {
							if (scmSerial.length() == 16 && deviceId.length() == 16) {
								if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 0) {
									String scmCode2 = com.q9.qcodeinputmethod.CodeUtil.deriveKey(scmSerial, deviceId);

									if (scmCode2.equals(scmCode)) {
										setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
										setTitle(R.string.register_already);
										setEnabled(false);
										setSelectable(false);
										Editor e = pref.edit();
										e.putInt("removeTrial", 1);// 已註冊-無期限版-不需要試用版
										e.commit();
									} else {
										
									}
								}
								
								else if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 1) {
									int regVerifyDayOfMonth = pref.getInt("regVPeriod", -1);
									if (regVerifyDayOfMonth == -1) {
										setTitle("裝置日期不正確，請重新注冊");
										setSummary("請於設定＞日期與時間中開啟＂自動判斷日期和時間＂\n或手動設置正確日期");
										} else {
										
										short dayObtain = 0;

										int tempRetVal = com.q9.qcodeinputmethod.CodeUtil.compareCodes(com.q9.qcodeinputmethod.CodeUtil.computePeriodCode(scmSerial, deviceId), scmCode);
										if (tempRetVal == 0) {
											dayObtain = com.q9.qcodeinputmethod.CodeUtil.periodDays(scmCode);
										}

										if (dayObtain <= regVerifyDayOfMonth && dayObtain > 0) {
											setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
											setTitle(new StringBuilder(String.valueOf(this.context.getString(R.string.register_already))).append("").append(dayObtain).append("").toString());
											setEnabled(false);
											setSelectable(false);
											Editor e = pref.edit();
											e.putInt("removeTrial", 1);// 已註冊-期限內-不需要試用版
											e.commit();
										} else {
											regBetaFlag = -1;
											
											Editor e = pref.edit();
											e.putInt("", -100);
											e.putInt("", -1);
											e.commit();
										}
									}
								}
							}
						}
					} else if (com.q9.qcodeinputmethod.CodeUtil.serialType(authzSerial) == 1) {
						int regVerifyDayOfMonth = pref.getInt("regVPeriod", -1);
						// The date message appears only when both conditions hold; with a
						// 16-character serial the period check runs, and with regVPeriod -1 no
						// positive day count can pass, so control moves on to the scm record.
						if (regVerifyDayOfMonth == -1 && authzSerial.length() != 16) {
							setTitle("裝置日期不正確，請重新注冊");
							setSummary("請於設定＞日期與時間中開啟＂自動判斷日期和時間＂\n或手動設置正確日期");
						} else {

							short dayObtain = 0;

							int tempRetVal = com.q9.qcodeinputmethod.CodeUtil.compareCodes(com.q9.qcodeinputmethod.CodeUtil.computePeriodCode(authzSerial, deviceId), authzCode);
							if (tempRetVal == 0) {
								dayObtain = com.q9.qcodeinputmethod.CodeUtil.periodDays(authzCode);
							}

							if (dayObtain <= regVerifyDayOfMonth && dayObtain > 0) {
								setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(authzSerial).append("").append(this.context.getString(R.string.regcode_label)).append(authzCode).toString());
								setTitle(new StringBuilder(String.valueOf(this.context.getString(R.string.register_already))).append("").append(dayObtain).append("").toString());
								setEnabled(false);
								setSelectable(false);
								regBetaFlag = 1;
								Editor e = pref.edit();
								e.putInt("removeTrial", 1);// 已註冊-期限內-不需要試用版
								e.commit();

							} else {
								// This fallback runs without the 16-character length check used
								// elsewhere before checking the scm serial.
								if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 0) {
									String scmCode2 = com.q9.qcodeinputmethod.CodeUtil.deriveKey(scmSerial, deviceId);

									if (scmCode2.equals(scmCode)) {
										setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
										setTitle(R.string.register_already);
										setEnabled(false);
										setSelectable(false);
										Editor e = pref.edit();
										e.putInt("removeTrial", 1);// 已註冊-無期限版-不需要試用版
										e.commit();
									} else {

									}
								}								
								
								else if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 1) {
									int scmVerifyDayOfMonthSerialNumber = pref.getInt("regVPeriod", -1);
									if (scmVerifyDayOfMonthSerialNumber == -1) {
										setTitle("裝置日期不正確，請重新注冊");
										setSummary("請於設定＞日期與時間中開啟＂自動判斷日期和時間＂\n或手動設置正確日期");
										} else {
										short scmVerifyDayOfMonthSerialNumberObtained = 0;
										int scmVerifyDayOfMonthSerialNumberEQ = com.q9.qcodeinputmethod.CodeUtil.compareCodes(com.q9.qcodeinputmethod.CodeUtil.computePeriodCode(scmSerial, deviceId), scmCode);
										if (scmVerifyDayOfMonthSerialNumberEQ == 0) {
											scmVerifyDayOfMonthSerialNumberObtained = com.q9.qcodeinputmethod.CodeUtil.periodDays(scmCode);
										}
										
										if (scmVerifyDayOfMonthSerialNumberObtained <= scmVerifyDayOfMonthSerialNumber && scmVerifyDayOfMonthSerialNumberObtained > 0) {
											setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
											setTitle(new StringBuilder(String.valueOf(this.context.getString(R.string.register_already))).append("").append(scmVerifyDayOfMonthSerialNumberObtained).append("").toString());
											setEnabled(false);
											setSelectable(false);
											Editor e = pref.edit();
											e.putInt("removeTrial", 1);// 已註冊-期限內-不需要試用版
											e.commit();
										} else {
											regBetaFlag = -1;
											
											Editor e = pref.edit();
											e.putInt("", -100);
											e.putInt("", -1);
											e.commit();
										}
									}
								} else {
									// A scm serial of neither type clears regVPeriod as well as
									// the registration state.
									regBetaFlag = -1;
									
									Editor e = pref.edit();
									e.putInt("", -100);
									e.putInt("", -1);
									e.putInt("regVPeriod", -1);
									e.commit();									
								}
							}
						}						
					}
				} else {
					if (scmSerial.length() == 16 && deviceId.length() == 16) {
						if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 0) {
							String scmCode2 = com.q9.qcodeinputmethod.CodeUtil.deriveKey(scmSerial, deviceId);

							if (scmCode2.equals(scmCode)) {
								setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
								setTitle(R.string.register_already);
								setEnabled(false);
								setSelectable(false);
								Editor e = pref.edit();
								e.putInt("removeTrial", 1);// 已註冊-無期限版-不需要試用版
								e.commit();
								
							} else {								
							}
						}
						
						else if (com.q9.qcodeinputmethod.CodeUtil.serialType(scmSerial) == 1) {
							int scmVerifyDayOfMonthSerialNumber = pref.getInt("regVPeriod", -1);
							if (scmVerifyDayOfMonthSerialNumber == -1) {
								setTitle("裝置日期不正確，請重新注冊");
								setSummary("請於設定＞日期與時間中開啟＂自動判斷日期和時間＂\n或手動設置正確日期");
							} else {
								short scmVerifyDayOfMonthSerialNumberObtained = 0;
								int scmVerifyDayOfMonthSerialNumberEQ = com.q9.qcodeinputmethod.CodeUtil.compareCodes(com.q9.qcodeinputmethod.CodeUtil.computePeriodCode(scmSerial, deviceId), scmCode);
								if (scmVerifyDayOfMonthSerialNumberEQ == 0) {
									scmVerifyDayOfMonthSerialNumberObtained = com.q9.qcodeinputmethod.CodeUtil.periodDays(scmCode);
								}
								
								if (scmVerifyDayOfMonthSerialNumberObtained <= scmVerifyDayOfMonthSerialNumber && scmVerifyDayOfMonthSerialNumberObtained > 0) {
									setSummary(new StringBuilder(String.valueOf(this.context.getString(R.string.serial_label))).append(scmSerial).append("").append(this.context.getString(R.string.regcode_label)).append(scmCode).toString());
									setTitle(new StringBuilder(String.valueOf(this.context.getString(R.string.register_already))).append("").append(scmVerifyDayOfMonthSerialNumberObtained).append("").toString());
									setEnabled(false);
									setSelectable(false);
									Editor e = pref.edit();
									e.putInt("removeTrial", 1);// 已註冊-期限內-不需要試用版
									e.commit();
								} else {
									regBetaFlag = -1;
									
									Editor e = pref.edit();
									e.putInt("", -100);
									e.putInt("", -1);
									e.commit();
								}
							}
						}
						
					}
				}
			
				
				versionString = context.getResources().getString(R.string.q9version);
			}

			// If validation did not succeed, the preference is re-enabled with empty title and
			// summary, unless regVPeriod is -1, in which case any date-error text set above stays
			// visible.
			if (regBetaFlag == -1||scmVerifySerialNumberAlready==-100) {
				if(pref.getInt("regVPeriod", -1)==-1) {
					return;
				}

				setSummary("");
				setTitle("");
				setEnabled(true);
				setSelectable(true);
				return;
			}
		} else {
			setSummary(R.string.register_notsupport);
			setEnabled(false);
			setSelectable(false);
			return;
		}
	}

	// Shows the server's answer and, when the returned code checks out, stores the registration.
	static void showRegisterResult(SerialRegisterPreference registerPref, String result) {
		// Fixed server result strings map straight to messages; only a result that matches the
		// locally derived key leads to a registration being stored.
		String message;
		if (result.equals(registerPref.context.getString(R.string.r22))) {
			message = "-1:" + registerPref.context.getString(R.string.r2);
		} else if (result.equals(registerPref.context.getString(R.string.r17))) {
			message = registerPref.context.getString(R.string.r9);
		} else if (result.equals(registerPref.context.getString(R.string.r19))) {
			message = registerPref.context.getString(R.string.r11);
		} else if (result.equals(registerPref.context.getString(R.string.r20))) {
			message = registerPref.context.getString(R.string.r12);
		} else if (result.equals(registerPref.context.getString(R.string.r21))) {
			message = registerPref.context.getString(R.string.r2);
		} else if (result.equals("regEXP")) {
			message = "注冊使用期已過";
			registerPref.setTitle("注冊使用期已過");
		} else if (com.q9.qcodeinputmethod.CodeUtil.compareCodes(result, com.q9.qcodeinputmethod.CodeUtil.deriveKey(registerPref.inputSerial, registerPref.deviceId)) == 0) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(registerPref.context);
			// Trial and buy entries are removed from the checkPref category once registration
			// succeeds; the category is only used when one of them is found.
			PreferenceCategory category = (PreferenceCategory) registerPref.findPreferenceInHierarchy("checkPref");
			Preference trialPref = registerPref.findPreferenceInHierarchy("q9_testtrial123");
			Preference buyPref = registerPref.findPreferenceInHierarchy("q9_buy");
			if (trialPref != null) {
				category.removePreference(trialPref);
			}
			if (buyPref != null) {
				category.removePreference(buyPref);
			}
			short days;
			if (com.q9.qcodeinputmethod.CodeUtil.serialType(registerPref.inputSerial) == 0) {
				// a device date before the install date is rejected
				if (Calendar.getInstance().getTimeInMillis() / 1000L / 3600L / 24L
						< new File(registerPref.context.getApplicationInfo().sourceDir).lastModified() / 1000L / 3600L / 24L) {
					// Both sides are whole days since the epoch in UTC; for example an APK
					// modified on day 5 with the device clock on day 4 is rejected here.
					registerPref.setTitle("裝置日期不正確，請重新注冊");
					registerPref.setSummary("請於設定＞日期與時間中開啟＂自動判斷日期和時間＂\n或手動設置正確日期");
					Editor editor = pref.edit();
					editor.putInt("", -1);
					editor.commit();
					String dateMessage = registerPref.context.getString(R.string.r13);
					AlertDialog.Builder builder = new AlertDialog.Builder(registerPref.context);
					builder.setMessage(dateMessage);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.alert_dialog_ok, new WrongDateClickListener(registerPref));
					builder.create().show();
					return;
				}
				// A type 0 registration has no period, so days is set to -1 to mark it as
				// unlimited.
				registerPref.scmCode = result;
				message = registerPref.context.getString(R.string.r14);
				registerPref.setSummary(new StringBuilder(String.valueOf(registerPref.context.getString(R.string.serial_label))).append(registerPref.inputSerial).append("").append(registerPref.context.getString(R.string.regcode_label)).append(registerPref.scmCode).toString());
				registerPref.setTitle(registerPref.context.getString(R.string.register_success));
				registerPref.setEnabled(false);
				registerPref.setSelectable(false);
				days = -1;
			} else if (com.q9.qcodeinputmethod.CodeUtil.serialType(registerPref.inputSerial) == 1) {
				days = com.q9.qcodeinputmethod.CodeUtil.periodDays(result);
				// Integer division of milliseconds by 1000, 3600 and 24 gives the day number since
				// the epoch, matching the unit of serverDayStamp.
				long today = Calendar.getInstance().getTimeInMillis() / 1000L / 3600L / 24L;
				long installDay = new File(registerPref.context.getApplicationInfo().sourceDir).lastModified() / 1000L / 3600L / 24L;
				// the server's day stamp must match the device date within one day
				if (registerPref.serverDayStamp != 0 && registerPref.serverDayStamp >= today - 1L && registerPref.serverDayStamp <= 1L + today && today >= installDay) {
					// Example: with today at day 100, a server stamp of 99, 100 or 101 is accepted
					// and regPeriod is stored, while a stamp of 0 (not parsed) or 102 fails.
					Editor editor = pref.edit();
					editor.putInt("regVPeriod", registerPref.regPeriod);
					editor.commit();
				} else {
					Editor editor = pref.edit();
					editor.putInt("regVPeriod", -1);
					editor.commit();
					// Setting 1096 deliberately routes the failure into the days > 1095 branch
					// below, which shows the wrong-date alert and returns.
					days = 1096;
				}
				// A period of 1 to 1095 days registers the device and shows the day count in the
				// title; zero or less is shown as expired.
				if (days > 0) {
					if (days > 1095) {
						registerPref.setTitle("裝置日期不正確，請重新注冊");
						registerPref.setSummary("請於設定＞日期與時間中開啟＂自動判斷日期和時間＂\n或手動設置正確日期");
						Editor editor = pref.edit();
						editor.putInt("", -1);
						editor.commit();
						String dateMessage = registerPref.context.getString(R.string.r13);
						AlertDialog.Builder builder = new AlertDialog.Builder(registerPref.context);
						builder.setMessage(dateMessage);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.alert_dialog_ok, new WrongPeriodDateClickListener(registerPref));
						builder.create().show();
						return;
					}
					registerPref.setSummary(new StringBuilder(String.valueOf(registerPref.context.getString(R.string.serial_label))).append(registerPref.inputSerial).append("").append(registerPref.context.getString(R.string.regcode_label)).append(result).toString());
					Editor editor = pref.edit();
					editor.putInt("", days);
					editor.commit();
					registerPref.setEnabled(false);
					registerPref.setSelectable(false);
					registerPref.setTitle(new StringBuilder(String.valueOf(registerPref.context.getString(R.string.register_already))).append("").append(days).append("").toString());
				} else {
					registerPref.setSummary(new StringBuilder(String.valueOf(registerPref.context.getString(R.string.serial_label))).append(registerPref.inputSerial).append("").append(registerPref.context.getString(R.string.regcode_label)).append(result).toString());
					registerPref.setTitle(new StringBuilder(String.valueOf(registerPref.context.getString(R.string.register_already))).append(" 注冊使用期已過").toString());
					// days becomes -1 here, which keeps the record-writing block below from
					// running for an expired period.
					days = -1;
					Editor editor = pref.edit();
					editor.putInt("", -1);
					editor.commit();
				}
				registerPref.scmCode = result;
				message = registerPref.context.getString(R.string.r14);
			} else {
				// A serial of neither type stores nothing and leaves the final alert with a null
				// message.
				days = -1;
				message = null;
			}

			// Reached for type 0, or for type 1 only when the period was accepted, since the other
			// type 1 outcomes either return or set days to -1.
			if (com.q9.qcodeinputmethod.CodeUtil.serialType(registerPref.inputSerial) == 1 && days != -1
					|| com.q9.qcodeinputmethod.CodeUtil.serialType(registerPref.inputSerial) == 0) {
				byte storedCodes[] = null;
				File scmFile = new File("/sdcard/qcode/scm");
				String storedCode;
				if (scmFile.exists() && scmFile.length() == 38) {
					FileInputStream in = null;
					try {
						storedCodes = new byte[38];
						in = new FileInputStream(scmFile);
						in.read(storedCodes);
					} catch (Exception e) {
					} finally {
						try {
							if (in != null) {
								in.close();
							}
						} catch (Exception e2) {
						}
					}
					storedCode = "";
					for (int i = 0; i < 16; ++i) {
						// Appends each unscrambled value as a decimal number rather than as '0'
						// plus the value, so a value of 17 adds the two characters "17" rather
						// than 'A'.
						storedCode += ((storedCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(3, i)] & 0xFF) ^ 0x1B);
					}
				} else {
					storedCode = "";
				}

				// 1: write to the scm file, 0: write to the authz file
				int toScm = !new File("/sdcard/qcode/scm").exists() ? 1
						: new File("/sdcard/qcode/scm").length() != 38 ? 1
						: storedCode.equalsIgnoreCase(registerPref.scmCode) ? 1
						: registerPref.scmSerial.equalsIgnoreCase(registerPref.inputSerial) && storedCode.equalsIgnoreCase(registerPref.scmCode) ? 1 : 0;
				// In MAC mode the primary record always goes to scm, because the authz slot
				// receives the second code.
				if (registerPref.usesMacAddress) {
					toScm = 1;
				}
				pref.getInt("freshInstall", 0);
				// freshInstall is reset to 0 once a registration is about to be saved.
				Editor editor = pref.edit();
				editor.putInt("", 0);
				editor.putInt("freshInstall", 0);
				editor.commit();

				// scramble the code and the serial into a 38-byte record
				byte outputCodes[] = new byte[38];
				// Inverse of the constructor's unscrambling: each digit character minus '0', XOR
				// 0x1B, at the same permuted positions; for example 'A' gives 17, and 17 XOR 0x1B
				// is 0x0A.
				for (int i = 0; i < 16; ++i) {
					outputCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(3, i)] = (byte) ((registerPref.scmCode.charAt(i) - '0') ^ 0x1B);
					outputCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(2, i)] = (byte) ((registerPref.inputSerial.charAt(i) - '0') ^ 0x1B);
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 38; i++) {
					sb.append((char) ('0' + (outputCodes[i] & 0xff)));
				}
				byte macCodes[] = new byte[38];
				if (registerPref.usesMacAddress) {
					for (int i = 0; i < 16; ++i) {
						// Uses the first 16 characters of serverResponseFull, which run() cut down
						// to the second code in MAC mode.
						macCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(3, i)] = (byte) ((registerPref.serverResponseFull.charAt(i) - '0') ^ 0x1B);
						macCodes[com.q9.qcodeinputmethod.CodeUtil.permutedIndex(2, i)] = (byte) ((registerPref.inputSerial.charAt(i) - '0') ^ 0x1B);
					}
					StringBuilder sb2 = new StringBuilder();
					for (int i = 0; i < 38; i++) {
						sb2.append((char) ('0' + (macCodes[i] & 0xff)));
					}
				}
				int target;
				// isReg is committed as 1 whichever file is chosen; only the target differs.
				if (toScm != 0) {
					editor.putInt("isReg", 1);
					editor.commit();
					target = 1;
				} else {
					editor.putInt("isReg", 1);
					editor.commit();
					target = 2;
				}

				FileOutputStream out = null;
				try {
					// The external directory is created if needed; each record goes to the
					// external file and to a private app file with MODE_PRIVATE.
					File dir = new File("/sdcard/qcode/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					if (target == 1) {
						out = new FileOutputStream("/sdcard/qcode/scm");
						out.write(outputCodes);
						FileOutputStream privateOut = registerPref.context.openFileOutput("", Context.MODE_PRIVATE);
						privateOut.write(outputCodes);
						privateOut.close();
						if (registerPref.usesMacAddress) {
							out.close();
							out = new FileOutputStream("/sdcard/qcode/authz");
							out.write(macCodes);
							privateOut = registerPref.context.openFileOutput("", Context.MODE_PRIVATE);
							privateOut.write(macCodes);
							privateOut.close();
						}
					} else {
						out = new FileOutputStream("/sdcard/qcode/authz");
						out.write(outputCodes);
						FileOutputStream privateOut = registerPref.context.openFileOutput("", Context.MODE_PRIVATE);
						privateOut.write(outputCodes);
						privateOut.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				if (target == 1) {
					// an extra masked copy at a second location
					for (int i = 0; i < 38; ++i) {
						// The extra copy masks every byte with XOR 0x26, so it does not match the
						// record stored in scm byte for byte.
						outputCodes[i] ^= 0x26;
					}
					char dirChars[] = "".toCharArray();
					for (int i = 0; i < dirChars.length; ++i) {
						// Directory and file names are unmasked character by character with XOR
						// 0x3A before they are used as a path.
						dirChars[i] ^= 0x3A;
					}
					StringBuilder pathBuilder = new StringBuilder();
					pathBuilder.append(dirChars);
					String dirPath = pathBuilder.toString();
					File backupDir = new File(dirPath);
					if (!backupDir.exists()) {
						backupDir.mkdirs();
					}
					char nameChars[] = "".toCharArray();
					for (int i = 0; i < nameChars.length; ++i) {
						nameChars[i] ^= 0x3A;
					}
					// The file path is the unmasked directory followed by the unmasked file name,
					// appended with no separator added in between.
					String backupPath = pathBuilder.append(nameChars).toString();
					try {
						out = new FileOutputStream(backupPath);
						out.write(outputCodes);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				Editor editor3 = pref.edit();
				editor3.putInt("erCode", 12);
				editor3.commit();
			}
		} else {
			// A result the code does not recognise is shown as that text followed by the generic
			// error message.
			message = new StringBuilder(String.valueOf(result)).append(":").append(registerPref.context.getString(R.string.r2)).toString();
		}
		// Every path that does not return early ends with this alert, whose OK button goes to
		// ResultClickListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(registerPref.context);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.alert_dialog_ok, new ResultClickListener(registerPref));
		builder.create().show();
	}

	/**
	 * Returns true only for an active, connected network that is not roaming; no active network
	 * gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = false;
		if (activeNetwork != null) {
			if (activeNetwork.isConnected()) {
				boolean isRoaming = activeNetwork.isRoaming();
				if (isRoaming == false) {
					isConnected = true;
				}
			}
		}
		return isConnected;
	}

	/**
	 * Expects at least 16 characters; onClick only calls it after checking the length is exactly
	 * 16.
	 */
	private boolean checkSerialChecksum(char i[]) {
		boolean isOK = false;
		char input[] = new char[17];
		for (char ii = 0; ii < 16; ++ii) {
			input[ii] = i[ii];
		}

		char table[] = new char[17];
		// swap
		for (char ii = 0; ii < 16; ++ii) {
			// Character ii moves to position shuffleTableB[ii], so the check digit is read from
			// the shuffled order, not from the typed order.
			table[shuffleTableB[ii]] = input[ii];
		}
		for (char ii = 0; ii < 16; ++ii) {
			input[ii] = table[ii];
		}

		char oriCheckNo = input[15];

		// weighted digit sum of the first 15 characters gives the check digit
		long sum = 0;
		// Each of the first 15 characters counts as its offset from '0' times its index, so
		// letters count as well; for example 'A' at index 2 adds 17 times 2, which is 34.
		for (char ii = 0; ii < 15; ++ii) {
			sum += ((char) (ii) * (input[ii] - '0'));
		}

		// The check digit is the sum mod 10; for example fifteen '1' digits give 0 + 1 + ... + 14
		// = 105, so the 16th character must be '5'.
		char newCheckNo = (char) ((char) ((sum) % 10));
		input[15] = (char) (newCheckNo + '0');

		if (input[15] == oriCheckNo) {
			isOK = true;
		} else {
			isOK = false;
		}

		return isOK;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	protected void onClick() {
		super.onClick();
		// notifyChanged refreshes the bound view after the base class has shown the dialog.
		this.notifyChanged();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// BUTTON1 is the positive button's constant, so cancelling the dialog does nothing here.
		if (which == DialogInterface.BUTTON1) {
			Dialog dlg = this.getDialog();
			EditText idField = (EditText) dlg.findViewById(R.id.ID_field);
			EditText emailField = (EditText) dlg.findViewById(R.id.EMAIL_field);
			inputSerial = idField.getText().toString();
			inputSerial = inputSerial.toUpperCase();

			email = emailField.getText().toString();
			// The length is checked first; serial type 0 must also pass the local checksum, while
			// type 1 goes to the server without one.
			if (inputSerial.length() != 16) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.register_fail);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.alert_dialog_ok,new ConfirmClickListener(this));
				builder.create().show();
			} else if (com.q9.qcodeinputmethod.CodeUtil.serialType(inputSerial) == 0 && checkSerialChecksum(inputSerial.toCharArray())) {
				if (isNetworkAvailable()) {
					// The progress dialog is shown before the thread starts so the user sees
					// activity while run() blocks on the network.
					progressDialog = ProgressDialog.show(context, "", "", true,false);
					new Thread(this).start();

				} else {
					Toast.makeText(context, "未能連線至網路", Toast.LENGTH_SHORT).show();
				}
			} else if (com.q9.qcodeinputmethod.CodeUtil.serialType(inputSerial) == 1) {
				if (isNetworkAvailable()) {
					progressDialog = ProgressDialog.show(context, "", "", true,false);
					new Thread(this).start();

				} else {
					Toast.makeText(context, "未能連線至網路", Toast.LENGTH_SHORT).show();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("軟件序號不正確。");
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.alert_dialog_ok,new CancelClickListener(this));
				builder.create().show();
			}
		}
	}

	@Override
	public void run() {
		// Model, OS release and email are URL-encoded before being concatenated into the query
		// string.
		String phoneOS = Build.VERSION.RELEASE;
		String phoneModel = "";
		if (Build.MODEL != null)
			phoneModel = Build.MODEL;

		try {
			phoneModel = URLEncoder.encode(phoneModel, "UTF-8");
			phoneOS = URLEncoder.encode(phoneOS, "UTF-8");
			email = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String urlString = "";
		// MAC mode adds the xuid parameter; otherwise both URLs carry the same parameters.
		if (usesMacAddress)
			urlString = (new StringBuilder(String.valueOf(context.getResources().getString(R.string.r1)))).append("?serialnumber=").append(inputSerial).append("&userid=").append(deviceId).append("&email=").append(email).append("&name=QCode").append(versionString).append(",").append(phoneModel).append("").append(phoneOS).append("&qcodeAndriod=true&lang=b5&xuid=").append(macAddress).toString();
		else
			urlString = (new StringBuilder(String.valueOf(context.getResources().getString(R.string.r1)))).append("?serialnumber=").append(inputSerial).append("&userid=").append(deviceId).append("&email=").append(email).append("&name=QCode").append(versionString).append(",").append(phoneModel).append("").append(phoneOS).append("&qcodeAndriod=true&lang=b5").toString();
		
		int count = 0;
		serverResponse = "";

		URL google = null;
		try {
			// A malformed URL leaves google null, skips the request and leaves serverResponse
			// empty when the handler is signalled.
			google = new URL(urlString);
		} catch (MalformedURLException e1) {

		}

		if (google != null) {
			BufferedReader br;
			try {
				HttpURLConnection uc = (HttpURLConnection) google.openConnection();
				// Only a connect timeout of five seconds is set here.
				uc.setConnectTimeout(5000);
				// For error statuses getInputStream throws IOException, which is caught below and
				// turned into the r22 result.
				br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
				int rc = uc.getResponseCode();
				String input;
				// at most 10 lines are read
				while (count < 10 && ((input = br.readLine()) != null)) {
					++count;
					// Each line is prefixed with a newline, so the accumulated text starts with
					// "\n".
					serverResponse += "\n" + input;
				}
				br.close();
				uc.disconnect();

				// A status other than 200 replaces the response with the numeric code as text,
				// which showRegisterResult then reports as an unknown result.
				if (rc != 200) {
					serverResponse = rc + "";
				} else {

					serverResponseFull = serverResponse;
					if (count > 0) {
						// The markers are tried in this order and the first match decides the
						// result string.
						if (-1 != serverResponse.indexOf(context.getString(R.string.r4))) {
							serverResponse = context.getString(R.string.r18);
						} else if (-1 != serverResponse.indexOf(context.getString(R.string.r5))) {
							serverResponse = context.getString(R.string.r19);
						} else if (-1 != serverResponse.indexOf(context.getString(R.string.r7))) {
							// j marks the registration code in the reduced text and k marks the
							// second code in the full text used in MAC mode.
							int j = serverResponse.indexOf(context.getString(R.string.r15));
							int k = serverResponseFull.indexOf(context.getString(R.string.r15a));
							int s = serverResponse.indexOf("");
							int t = serverResponse.indexOf("");
							if (j != -1) {
								if (s != -1) {
									// The five characters starting four places after index s are
									// parsed as the day stamp; if they are not digits,
									// NumberFormatException is caught below and the result becomes
									// r22.
									serverDayStamp = Integer.parseInt(serverResponse.substring(s + 4, s + 4 + 5));
								}
								if (serverResponse.indexOf("") == -1) {
									if (serverResponse.indexOf("&xout=") == -1) {
										if (t != -1 && t + 5 < serverResponse.length() - 2) {
											// The period runs from five places after t up to two
											// characters before the end, or up to "&xout=" when
											// that parameter is present.
											regPeriod = Integer.parseInt(serverResponse.substring(t + 5, serverResponse.length() - 2));
										}
									} else {
										regPeriod = Integer.parseInt(serverResponse.substring(t + 5, serverResponse.indexOf("&xout=")));
									}
								}
								
								// The code is the 16 characters right after the r15 marker; for
								// example a marker ending at index 40 gives characters 40 to 55,
								// and a shorter reply throws and ends as r22.
								serverResponse = serverResponse.substring(j + context.getString(R.string.r15).length(), j + context.getString(R.string.r15).length() + 16);

								if (usesMacAddress) {
									serverResponseFull = serverResponseFull.substring(k + context.getString(R.string.r15a).length(),k + context.getString(R.string.r15a).length() + 16);
								}
								
							} else {
								// A reply that matches r7 but carries no code marker reduces to an
								// empty string.
								serverResponse = "";
							}
						} else if (-1 != serverResponse.indexOf(context.getString(R.string.r3))) {
							serverResponse = context.getString(R.string.r17);
						} else if (-1 != serverResponse.indexOf(context.getString(R.string.r6))) {
							serverResponse = context.getString(R.string.r20);
						} else if (-1 != serverResponse.indexOf("")) {
							serverResponse = "regEXP";
						} else {
							serverResponse = context.getString(R.string.r21);
						}
					} else {
						// A 200 reply with no lines at all is reported as r21.
						serverResponse = context.getString(R.string.r21);
					}
				}
			} catch (IOException e) {
				// Network failures and parsing errors both end as r22, which showRegisterResult
				// shows with the "-1:" prefix.
				serverResponse = context.getString(R.string.r22);
			} catch (Exception e) {
				serverResponse = context.getString(R.string.r22);
			}
		}

		handler.sendEmptyMessage(0);
	}
}
