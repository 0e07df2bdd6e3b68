/*
 * A settings screen that, on first creation, builds a 16-character user ID from the telephony
 * device ID or the Wi-Fi MAC address and reconciles registration digits kept in a 38-byte file on
 * external storage with flags in the default shared preferences. On start it reads those flags
 * back and removes the trial and purchase entries from the "checkPref" category. Android calls
 * onCreate before onStart, so the flags and files that onCreate writes ("isReg", "convertedSN",
 * scm, setting.db and a private backup) decide what onStart shows. Serial digits are unpacked with
 * XOR and CodeUtil.permutedIndex, then checked with isValidSerial and the CodeUtil helpers.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.q9.qcodeinputmethod.CodeUtil;
import com.q9.qcodeinputmethod.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Q9SettingPref extends PreferenceActivity{
	private final int threshold = 10;
	private final int maxLength = 12;
	private final int shiftA = 3;
	private final int shiftB = 1;
	private final int shiftC = 4;
	/**
	 * Sets the 16-digit length that isValidSerial copies, permutes and checksums, and matches the
	 * size of each permutation table.
	 */
	private final int blockSize = 16;
	private final char [] forwardPermutation = {
		8, 2, '\013', 14,
		'\003', 0, 1, 7,
		6, 10, 4, 15,
		5, 9, '\f', '\r',            
    };
	/**
	 * Position i of the input is moved to slot inversePermutation[i], so the table has to hold
	 * each index 0..15 once; a repeated index would leave some slot at '\0', and that slot would
	 * count in the checksum.
	 */
	private final char [] inversePermutation = {
			5, 6, 1, 4,
			10, '\f', 8, 7,
			0, '\r', 9, 2,
			14, 15, 3, '\013',
       };
	
	// 依反向排列表還原順序後，檢查最後一碼是否為前 15 碼的加權和個位數
	private boolean isValidSerial(char [] inputnumber){
		final int size = blockSize;
		char [] input = new char[size + 1];
		char [] middle = new char[size + 1];
		char [] output = new char[size + 1];
		boolean retval = false;

		// Only the first 16 chars are copied, so an input shorter than 16 throws
		// ArrayIndexOutOfBoundsException.
		for (int i=0; i < size; i++){
			input[i] = inputnumber[i];
		}
		for (int i=0; i < size; i++)
			middle[inversePermutation[i]] = input[i];
		// 查表
		for (int i=0; i < size; i++)
			output[i] = middle[i];
		// The check digit is saved before its slot is overwritten with the recomputed one.
		char check = output[size - 1];
		long checksum = 0;
		// Each digit is weighted by its own position, so position 0 adds nothing; if positions
		// 0..14 all hold '1', the sum is 0+1+...+14 = 105, 105 % 10 = 5, and the serial is valid
		// only if its last digit is '5'.
		for (int i=size-2; i>=0; i--)
			checksum += ((char)i)*(output[i]-48);
		checksum = checksum%10;
		output[size - 1] = (char) ((char)checksum + (char)48);
		// 這樣看對不對
		if (output[size - 1] == check)
			retval = true;
		return retval;
	}
	
    /**
     * Passed as the second argument to CodeUtil.deriveKey when pairing the two halves of a serial;
     * it is not reassigned in this class.
     */
    private String key = "";	// 金鑰
    
	@Override
	public void onStart() {
		super.onStart();

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		PreferenceCategory category = (PreferenceCategory) findPreference("checkPref");

		final Preference qPref1 = (Preference)findPreference("q9_testtrial123");
		final Preference qPref2 = (Preference)findPreference("q9_buy");
		final Preference qPref3 = (Preference)findPreference("q9_regcode");

		// "removeTrial" is a one-shot flag: when it is 1, the trial and buy entries are removed
		// and the flag is reset to 0, so the next start goes through the registration checks
		// instead.
		int removeTrial = sharedPref.getInt("removeTrial", 0);
		if (removeTrial == 1 && category != null && qPref1 != null)
		{
			category.removePreference(qPref1);
			category.removePreference(qPref2);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("removeTrial", 0);
			editor.commit();
		}
		else
		{
			// When absent, isTrialing reads as -100 and isReg as -1, and the checks below treat
			// both values as unset.
			int isTrialing = sharedPref.getInt("", -100);
			int isReg = sharedPref.getInt("isReg", -1);
			if (isReg == 1)
			{
				// A registered user who is still trialing only loses the trial entry, and no
				// serial is checked.
				if (isTrialing == 1 && category != null && qPref1 != null)
				{
					category.removePreference(qPref1);
				}
				else
				{
					// dn receives 38 digit values, each taken from saved as the char minus '0'.
					byte dn[] = new byte[38];
					char saved[] = new char[0];
					if (saved.length == 38)
					{
						for(int i=0; i<38; i++)
							dn[i] = (byte)(saved[i] - 48);
					
						String q9Act1 = "";
						String q9Act2 = "";

						// For each of the 16 positions, one value from permutation table 3 and one
						// from table 2 are XORed with 0x1b and appended as decimal text; a value
						// of 0 becomes 27 and adds two chars, so each string reaches length 16
						// only when every XORed value is a single digit.
						for(int i=0; i<16; i++){
							int q9 = dn[CodeUtil.permutedIndex(3,i)] & 0xff;
							int q9b = dn[CodeUtil.permutedIndex(2,i)] & 0xff;
							q9 = q9 ^ 0x1b;
							q9b = q9b ^ 0x1b;
							q9Act2+=q9;
							q9Act1+=q9b;
						}
						
						int trialingCount = sharedPref.getInt("q9_trialing", -100);
						if (trialingCount == -100 && isTrialing <= 0 && category != null && qPref1 != null)
							category.removePreference(qPref1);
						// The serial counts as valid when deriveKey of the first half equals the
						// second half; a match hides the trial entry.
						if (q9Act1.length() == 16 && q9Act2.length()==16 && isTrialing != -100 && trialingCount != -100)
						{
							if (CodeUtil.deriveKey(q9Act1, key).equals( q9Act2 ))
							{
								if (category != null && qPref1 != null)
									category.removePreference(qPref1);
							}
							else
							{
								// On a mismatch, the digits are decoded again from a fresh read
								// and the same pairing check is repeated.
								q9Act2 = "";
								q9Act1 = "";

								saved = new char[0];
								if (saved.length == 38)
								{
									for(int i=0; i<38; i++)
										dn[i] = (byte)(saved[i] - 48);

									for(int i=0; i<16; i++)
									{							
										int q9 = dn[CodeUtil.permutedIndex(3,i)] & 0xff;
										int q9b = dn[CodeUtil.permutedIndex(2,i)] & 0xff;
										q9 = q9 ^ 0x1b;
										q9b = q9b ^ 0x1b;
										q9Act2+=q9;
										q9Act1+=q9b;
									}
								}
								
								if (q9Act1.length() == 16 && q9Act2.length()==16 && isTrialing != -100 && trialingCount != -100)
								{
									if (CodeUtil.deriveKey(q9Act1, key).equals( q9Act2 ))
									{
										if (category != null && qPref1 != null)
											category.removePreference(qPref1);
									}
								}
							}
						}    
						else
						{
							q9Act2 = "";
							q9Act1 = "";

							saved = new char[0];
							if (saved.length == 38)
							{
								for(int i=0; i<38; i++)
									dn[i] = (byte)(saved[i] - 48);

								for(int i=0; i<16; i++)
								{							
									int q9 = dn[CodeUtil.permutedIndex(3,i)] & 0xff;
									int q9b = dn[CodeUtil.permutedIndex(2,i)] & 0xff;
									q9 = q9 ^ 0x1b;
									q9b = q9b ^ 0x1b;
									q9Act2+=q9;
									q9Act1+=q9b;
								}
							}
							
							// Unlike the branch above, this retry requires trialingCount to still
							// be at its -100 default.
							if (q9Act1.length() == 16 && q9Act2.length()==16 && isTrialing != -100 && trialingCount == -100)
							{
								if (CodeUtil.deriveKey(q9Act1, key).equals( q9Act2 ))
								{
									if (category != null && qPref1 != null)
										category.removePreference(qPref1);
								}
							}
						}
					}
				}
			}
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		
		// The labeled block lets break setup skip the rest of setup while still reaching
		// addPreferencesFromResource at the end.
		setup:
		{
			// Setup runs only until "convertedSN" exists, and every path below writes that key.
			if (!sharedPref.contains("convertedSN"))
			{
				// 以裝置編號(或 MAC)作為用戶編號
				String uid = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				// When this marker file exists, the MAC address is used even if a device ID is
				// available.
				File fwf = new File("/sdcard/qcode/FWF");
				if (uid == null || fwf.exists())
				{
					WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					uid = wifi.getConnectionInfo().getMacAddress();
					int retry = 0;
					// Wi-Fi 關閉時讀不到 MAC，暫時開啟後重試
					if ((uid == null || uid.equalsIgnoreCase("")) && !wifi.isWifiEnabled())
					{
						// Retries while no MAC is returned, at most 10 times with a 200 ms sleep
						// each, about 2 s on the calling thread, then turns Wi-Fi off again.
						for (; uid == null && retry < 10; uid = wifi.getConnectionInfo().getMacAddress(), retry++)
						{
							wifi.setWifiEnabled(true);
							Toast.makeText(getApplicationContext(), "取得用戶編號中...", Toast.LENGTH_SHORT).show();
							try {
								Thread.sleep(200L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						wifi.setWifiEnabled(false);
					}
					// Separators are stripped, so "00:11:22:33:44:55" becomes "001122334455",
					// which is then padded to "0011223344550000".
					if (uid != null)
						uid = uid.replace(":", "").replace(".", "");
				}
				if (uid == null)
					uid = "";

				// 補成 16 碼
				if (uid.length() < 16)
				{
					int len = uid.length();
					for(int i=len; i<16; i++)
						uid+='0';
				}
				else if (uid.length() > 16)
					uid = uid.substring(0, 16);

				String q9Act1 = "";
				String q9Act2 = "";
				boolean autoReg = false;
				// The padded ID is committed under Q9_USERID before any serial handling, so it is
				// stored even if setup breaks out early.
				sharedPref.edit().putString("Q9_USERID", uid).commit();

				char saved[] = new char[0];
				byte dn[] = new byte[38];
				if (saved.length == 38)
				{
					autoReg = true;
					for(int i=0; i<38; i++)
						dn[i] = (byte)(saved[i] - 48);
					q9Act1 = "";
					q9Act2 = "";
					for(int i=0; i<16; i++)
					{
						int q9 = dn[CodeUtil.permutedIndex(3,i)] & 0xff;
						int q9b = dn[CodeUtil.permutedIndex(2,i)] & 0xff;
						q9Act1+=(char)((q9 ^ 0x1b)+'0');
						q9Act2+=(char)((q9b ^ 0x1b)+'0');
					}
				}
				else if ("".length() != 16 || "".length() != 16 || !sharedPref.contains(""))
				{
					// The scm file is used only when it is exactly 38 bytes long, the size that dn
					// and the later writers use.
					File file = new File("/sdcard/qcode/scm");
					if ((int)file.length() == 38)
					{
						autoReg = true;
						FileInputStream localObject = null;
						for(int i=0; i<38; i++)
						{
							dn[i] = 0;
						}
						if (file.exists())
						{
							try {
								localObject = new FileInputStream(file);
								localObject.read(dn);
							} 
							catch (Exception e) {}
							finally
							{
								try {
									if (localObject != null)
										localObject.close();
								} catch (Exception e2) {
									}
							}
							q9Act1 = "";
							q9Act2 = "";
							// Here each value is XORed with 0x49 and turned into a char offset
							// from '0', unlike the 0x1b decoding used in onStart.
							for(int i=0; i<16; i++)
							{
								int q9 = dn[CodeUtil.permutedIndex(3,i)] & 0xff;
								int q9b = dn[CodeUtil.permutedIndex(2,i)] & 0xff;
								q9Act1+=(char)((q9 ^ 0x49)+'0');
								q9Act2+=(char)((q9b ^ 0x49)+'0');
							}
							sharedPref.edit();
							StringBuilder code = new StringBuilder();
							for(int i=0; i<38; i++)
								code.append((char)((dn[i] & 0xff) + 48));
						}
						else
						{
							q9Act2 = "";
							q9Act1 = "";
						}
					}
					else
					{
						char b[] = "".toCharArray();
						for(int i=0; i<b.length; i++)
							b[i] = (char) (b[i] ^ 58);

						StringBuilder path = new StringBuilder();
						path.append(b);
						File file1 = new File(path.toString());
						if (!file1.exists())
							file1.mkdirs();

						b = "".toCharArray();
						for(int i=0; i<b.length; i++)
							b[i] = (char) (b[i] ^ 58);

						path.append(b);
						
						FileInputStream localObject = null;
						try {
							localObject = new FileInputStream(path.toString());
							localObject.read(dn);
						} 
						catch (Exception e) {e.printStackTrace();}
						finally
						{
							if (localObject != null)
								try {
									localObject.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
						// This branch reads a file but clears both halves and autoReg, so nothing
						// below registers from it.
						q9Act2 = "";
						q9Act1 = "";
						autoReg = false;
					}
				}

				if (autoReg)
				{
					SharedPreferences.Editor regEditor = sharedPref.edit();
					// isReg defaults to 1 here, so it is set to 1 unless it was explicitly stored
					// as -1.
					if (sharedPref.getInt("isReg", 1) != -1)
					{
						regEditor.putInt("isReg", 1);
						regEditor.putInt("", 1);
					}
					regEditor.commit();
				}
				if (autoReg)
				{
					// A serial that fails the checksum gets "convertedSN" stamped so that
					// first-run setup is not repeated, and the backup and restore steps are
					// skipped.
					if (!isValidSerial(q9Act2.toCharArray()))
					{
						editor.putInt("convertedSN", (int)(Math.random()*100));
						editor.commit();
						break setup;
					}
					// An empty serial or serialType 1 is packed into the 35-byte layout, using
					// permutation tables 1 and 0, and written to setting.db together with its
					// period from CodeUtil.periodDays, after which scm is deleted.
					if (q9Act2.equals("") || CodeUtil.serialType(q9Act2) == 1)
					{
						File file = new File("/sdcard/qcode/scm");
						byte[] player = new byte[35];
						if (file.exists())
						{
							try {
								for (int i=0; i<16; i++)
								{
									player[CodeUtil.permutedIndex(1, i)] = (byte)(q9Act1.charAt(i)-'0'^0x1b);
									player[CodeUtil.permutedIndex(0, i)] = (byte)(q9Act2.charAt(i)-'0'^0x1b);
								}
								StringBuilder code = new StringBuilder();
								for (int i=0; i<35; i++)
									code.append((char)((player[i] & 0xff) + 48));
								SharedPreferences.Editor appEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
								Log.v("", String.valueOf(CodeUtil.periodDays(q9Act1)));
								appEditor.putInt("", CodeUtil.periodDays(q9Act1));
								appEditor.commit();
								FileOutputStream outStream = null;
								try {
									File dir = new File("/sdcard/qcode/");
									if (!dir.exists())
										dir.mkdir();
									outStream = new FileOutputStream("/sdcard/qcode/setting.db");
									outStream.write(player);
								} catch (Exception e) {
									e.printStackTrace();
								}
								finally
								{
									if (outStream != null)
										try {
											outStream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							file.delete();
						}

						char b[] = "".toCharArray();
						for(int i=0; i<b.length; i++)
							b[i] = (char) (b[i] ^ 0x27);

						StringBuilder path = new StringBuilder();
						path.append(b);
						File dir = new File(path.toString());
						if (!dir.exists())
							dir.mkdirs();

						b = "".toCharArray();
						for(int i=0; i<b.length; i++)
							b[i] = (char) (b[i] ^ 0x27);

						File backup = new File(path.append(b).toString());
						if (backup.exists())
							backup.delete();

						SharedPreferences.Editor regEditor = sharedPref.edit();
						// When the entry read here is absent, the -5 default comes back, and the
						// state is reset to unregistered values: trialing -100, isReg -1.
						if (sharedPref.getInt("", -5) == -5)
						{
							regEditor.putInt("", -100);
							regEditor.putInt("q9_trialing", -100);
							regEditor.putInt("isReg", -1);
							regEditor.putInt("convertedSN", (int)(Math.random()*100));
							regEditor.commit();
							Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
						}
						break setup;
					}

					uid.equals("0000000000000000");
					SharedPreferences.Editor regEditor = sharedPref.edit();
					// Any other serial is re-encoded into the 38-byte scm layout, the reverse of
					// the decoding above: digit 7 is stored as 7 ^ 0x1b = 28 at its table 3 or
					// table 2 slot.
					byte[] player = new byte[38];
					for (int i=0; i<16; i++)
					{
						player[CodeUtil.permutedIndex(3, i)] = (byte)(q9Act1.charAt(i)-'0'^0x1b);
						player[CodeUtil.permutedIndex(2, i)] = (byte)(q9Act2.charAt(i)-'0'^0x1b);
					}
					StringBuilder code = new StringBuilder();
					for (int i=0; i<38; i++)
						code.append((char)((player[i] & 0xff) + 48));
					FileOutputStream outStream = null;
					try {
						File dir = new File("/sdcard/qcode/");
						if (!dir.exists())
							dir.mkdirs();
						outStream = new FileOutputStream("/sdcard/qcode/scm");
						outStream.write(player);
						// These flags are committed only after the write succeeds, because an
						// exception jumps past them.
						regEditor.putInt("", 0);
						regEditor.putInt("freshInstall", 0);
						regEditor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally
					{
						if (outStream != null)
							try {
								outStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}
			}
			else
				editor.putInt("convertedSN", (int)(Math.random()*100));

			// 備份 scm 到私有目錄
			{
				// A 38-byte scm file is copied into app-private storage, so it can be restored if
				// the external copy disappears.
				byte dn[] = new byte[38] ;
				File file = new File("/sdcard/qcode/scm");
				if ((int)file.length() == 38)
				{
					FileInputStream localObject = null;
					for(int i=0; i<38; i++)
					{
						dn[i] = 0;
					}
					if (file.exists())
					{
						try {
							localObject = new FileInputStream(file);
							localObject.read(dn);
							FileOutputStream out = openFileOutput("", Context.MODE_PRIVATE);
							try {
								out.write(dn);
							} finally {
								out.close();
							}
						} 
						catch (Exception e) {}
						finally
						{
							try {
								if (localObject != null)
									localObject.close();
							} catch (Exception e2) {
								}
						}
					}
				}
			}

			// Reached by every path that does not break out, marking first-run setup as done.
			editor.putInt("convertedSN", (int)(Math.random()*100));
			editor.commit();

			// scm 不存在時由私有備份還原
			{
				File file = new File("/sdcard/qcode/scm");
				if (file.exists() == false)
				try {
					// If the private backup is missing, openFileInput throws and the outer catch
					// logs it, so nothing is restored.
					FileInputStream fis = openFileInput("");
					byte []keysIn = new byte[38];
					fis.read(keysIn);
					fis.close();
					FileOutputStream out = null;
					if (fis == null || keysIn.length != 38)
					{
						Log.e("read error","private scm not found 1");
					}
					else
					try {
						File path = new File("/sdcard/qcode/");
						if (path.exists() == false)
							path.mkdirs();
						
						out = new FileOutputStream("/sdcard/qcode/scm");
						out.write(keysIn);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally
					{
						try {
							if (out != null)
								out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				catch (Exception e) {Log.e("read error","private scm not found");}
			}
		}
		
		// Runs after the labeled block, so every break setup still loads the preference layout.
		addPreferencesFromResource(R.xml.preferences);
	}
}
