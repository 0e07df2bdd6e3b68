package com.q9.qcodeinputmethod;
import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.inputmethod.latin2.lastEventTime;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

public class QCodeInputMethod extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, lastEventTime, keyboardPrimary.DataSource, InputCallback {

    private LatinKeyboardView keyboardView;
    public String promptText11;
    public String promptText2;   // preference key under which the registration state is stored
    public String statusText;
    private int candidateCount;  // registration state: remaining days, or -100 / -101 on failure
    private RegisterThread registerThread;   // background registration check thread
    private LicenseVerifier licenseVerifier; // background license verification thread
    private long cutoffMillis;
    public QKeyboard primaryKeyboard;
    public QKeyboard secondaryKeyboard;
    public QKeyboard extraKeyboard;

    private int checkRegistration() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        StringBuilder distributorCode = new StringBuilder("");
        StringBuilder promptAcc2 = new StringBuilder("");
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        SharedPreferences.Editor editor2 = preferences.edit();
        File apkFile = new File(getApplicationInfo().sourceDir);
        long fileModDays = (apkFile.lastModified() / 1000 / 3600 / 24);
        Calendar calendar = Calendar.getInstance();
        long currentDays = (calendar.getTimeInMillis() / 1000 / 3600 / 24);

        // every fourth day since installation the online check is armed again
        if ((currentDays - fileModDays) % 4 == 0 && preferences.getInt("chedtdy", 0) == 0) {
            editor2 = preferences.edit();
            editor2.putInt("chedtdy", 1);
            editor2.commit();
        } else if ((currentDays - fileModDays) % 4 != 0 && preferences.getInt("chedtdy", 2) == 2) {
            editor2 = preferences.edit();
            editor2.putInt("chedtdy", 0);
            editor2.commit();
        }

        int codeState = preferences.getInt("isReg", -1);

        if (codeState == -1 && candidateCount <= -100 && registerThread != null && licenseVerifier != null) {
            Toast.makeText(keyboardView.getContext(), "\u8a3b\u518a\u932f\u8aa4(04b), \u8acb\u5230\u300c\u8a2d\u5b9a\u300d\u8a3b\u518a\u8edf\u4ef6\u6216\u555f\u52d5\u8a66\u7528\u3002", Toast.LENGTH_SHORT).show();
            return candidateCount;
        }

        // device identification: IMEI, or the WIFI MAC address when forced or no IMEI exists
        String userCode = telephonyManager.getDeviceId();
        if (new File("/sdcard/qcode/FWF").exists()) {
            WifiManager myWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            String macAddress = myWifi.getConnectionInfo().getMacAddress();
            int tryCount = 0;
            if ((macAddress == null || macAddress.equalsIgnoreCase("")) && !myWifi.isWifiEnabled()) {
                Toast.makeText(getApplicationContext(), "取得用戶編號中...", Toast.LENGTH_SHORT).show();
                while (macAddress == null && tryCount < 10) {
                    myWifi.setWifiEnabled(true);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                    macAddress = myWifi.getConnectionInfo().getMacAddress();
                    tryCount++;
                }
                myWifi.setWifiEnabled(false);
            }
            if (macAddress == null) {
                Toast.makeText(getApplicationContext(), "請先關閉飛行模式 或 啟動WIFI 取得用戶編號", Toast.LENGTH_SHORT).show();
                return -100;
            }
            userCode = macAddress.replace(":", "").replace(".", "");
        }
        if (userCode == null) {
            WifiManager myWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            String macAddress = myWifi.getConnectionInfo().getMacAddress();
            int tryCount = 0;
            if ((macAddress == null || macAddress.equalsIgnoreCase("")) && !myWifi.isWifiEnabled()) {
                while (macAddress == null && tryCount < 10) {
                    myWifi.setWifiEnabled(true);
                    Toast.makeText(getApplicationContext(), "取得用戶編號中...", Toast.LENGTH_SHORT).show();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                    macAddress = myWifi.getConnectionInfo().getMacAddress();
                    tryCount++;
                }
                myWifi.setWifiEnabled(false);
            }
            if (macAddress == null) {
                Toast.makeText(getApplicationContext(), "請先關閉飛行模式 或 啟動WIFI 取得用戶編號", Toast.LENGTH_SHORT).show();
                return -100;
            }
            userCode = macAddress.replace(":", "").replace(".", "");
        }

        //pad user code
        while (userCode.length() < 16) {
            userCode = userCode + "0";
        }
        //remove extra user code
        if (userCode.length() > 16) {
            userCode = userCode.substring(0, 16);
        }

        // registration code: stored copy, then the scm file on the sd card, then the private scm file
        char[] scmChars = new char[0];
        byte[] tempWorking = new byte[38];
        int scmFlag = 0;
        if (scmChars.length == 38) {
            for (int QCodeTryCount = 0; QCodeTryCount < 38; ++QCodeTryCount) {
                tempWorking[QCodeTryCount] = (byte) (scmChars[QCodeTryCount] - 48);
            }
            distributorCode = new StringBuilder("");
            promptAcc2 = new StringBuilder("");
            for (int QCodeTryCount = 0; QCodeTryCount < 16; ++QCodeTryCount) {
                int high = tempWorking[CodeUtil.permutedIndex(3, QCodeTryCount)] & 0xFF;
                int low = tempWorking[CodeUtil.permutedIndex(2, QCodeTryCount)] & 0xFF;
                distributorCode.append((char) ((high ^ 0x1B) + 48));
                promptAcc2.append((char) ((low ^ 0x1B) + 48));
            }
            scmFlag = 1;
        }

        if (distributorCode.length() != 16 || promptAcc2.length() != 16 ||
                !preferences.contains("q9_scm") ||
                !isValidCodeChars(promptAcc2.toString().toCharArray()) && !isValidCodeString(promptAcc2.toString())) {
            scmFlag = 0;
            File privateCode = new File("/sdcard/qcode/scm");
            if (privateCode.exists() && (privateCode.length() == 38)) {
                tempWorking = null;
                FileInputStream fin1 = null;
                try {
                    tempWorking = new byte[38];
                    fin1 = new FileInputStream(privateCode);
                    fin1.read(tempWorking);
                } catch (Exception e) {
                } finally {
                    try {
                        if (fin1 != null) {
                            fin1.close();
                        }
                    } catch (Exception e2) {
                    }
                }
                for (int QCodeTryCount = 0; QCodeTryCount < 16; ++QCodeTryCount) {
                    int high = tempWorking[CodeUtil.permutedIndex(3, QCodeTryCount)] & 0xFF;
                    int low = tempWorking[CodeUtil.permutedIndex(2, QCodeTryCount)] & 0xFF;
                    distributorCode.append((char) ((high ^ 0x1B) + 48));
                    promptAcc2.append((char) ((low ^ 0x1B) + 48));
                }
                scmFlag = 1;
            } else {
                tempWorking = null;
                try {
                    Log.e("read start", "private scm");
                    FileInputStream fileInputStream = openFileInput("scm");
                    tempWorking = new byte[38];
                    fileInputStream.read(tempWorking);
                    Log.e("read start", String.valueOf(tempWorking.length));
                    if (fileInputStream != null && tempWorking.length == 38) {
                        for (int QCodeTryCount = 0; QCodeTryCount < 16; ++QCodeTryCount) {
                            int high = tempWorking[CodeUtil.permutedIndex(3, QCodeTryCount)] & 0xFF;
                            int low = tempWorking[CodeUtil.permutedIndex(2, QCodeTryCount)] & 0xFF;
                            distributorCode.append((char) ((high ^ 0x1B) + 48));
                            promptAcc2.append((char) ((low ^ 0x1B) + 48));
                        }
                        scmFlag = 1;
                    } else {
                        Log.e("read error", "private scm not found 1");
                    }
                } catch (Exception e) {
                    Log.e("read error", "private scm not found");
                }
            }
        }

        // authorization code: stored copy, then the authz file on the sd card, then the private authz file
        char[] authzChars = new char[0];
        byte[] authzBytes = new byte[38];
        StringBuilder promptAcc11 = new StringBuilder("");
        StringBuilder promptAcc22 = new StringBuilder("");
        boolean authzFlag = false;
        if (authzChars.length == 38) {
            authzFlag = true;
            for (int QCodeTryCount = 0; QCodeTryCount < 38; ++QCodeTryCount) {
                authzBytes[QCodeTryCount] = (byte) (authzChars[QCodeTryCount] - 48);
            }
            promptAcc11 = new StringBuilder("");
            promptAcc22 = new StringBuilder("");
            for (int QCodeTryCount = 0; QCodeTryCount < 16; ++QCodeTryCount) {
                int high = authzBytes[CodeUtil.permutedIndex(3, QCodeTryCount)] & 0xFF;
                int low = authzBytes[CodeUtil.permutedIndex(2, QCodeTryCount)] & 0xFF;
                promptAcc11.append((char) ((high ^ 0x1B) + 48));
                promptAcc22.append((char) ((low ^ 0x1B) + 48));
            }
        } else if ("".length() == 16 && "".length() == 16 && preferences.contains("q9_scm2")) {
            promptAcc22 = new StringBuilder("");
        } else {
            tempWorking = null;
            File privateCode = new File("/sdcard/qcode/authz");
            if (privateCode.exists() && (privateCode.length() == 38)) {
                FileInputStream fin1 = null;
                try {
                    tempWorking = new byte[38];
                    fin1 = new FileInputStream(privateCode);
                    fin1.read(tempWorking);
                } catch (Exception e) {
                } finally {
                    try {
                        if (fin1 != null) {
                            fin1.close();
                        }
                    } catch (Exception e4) {
                    }
                }
                for (int QCodeTryCount = 0; QCodeTryCount < 16; ++QCodeTryCount) {
                    int high = tempWorking[CodeUtil.permutedIndex(3, QCodeTryCount)] & 0xFF;
                    int low = tempWorking[CodeUtil.permutedIndex(2, QCodeTryCount)] & 0xFF;
                    promptAcc11.append((char) ((high ^ 0x1B) + 48));
                    promptAcc22.append((char) ((low ^ 0x1B) + 48));
                }
                authzFlag = true;
            } else {
                Log.e("read start", "private authz");
                try {
                    FileInputStream fileInputStream = openFileInput("authz");
                    tempWorking = new byte[38];
                    fileInputStream.read(tempWorking);
                    if (fileInputStream != null && tempWorking.length == 38) {
                        promptAcc22 = new StringBuilder("");
                        for (int QCodeTryCount = 0; QCodeTryCount < 16; ++QCodeTryCount) {
                            int high = tempWorking[CodeUtil.permutedIndex(3, QCodeTryCount)] & 0xFF;
                            int low = tempWorking[CodeUtil.permutedIndex(2, QCodeTryCount)] & 0xFF;
                            promptAcc11.append((char) ((high ^ 0x1B) + 48));
                            promptAcc22.append((char) ((low ^ 0x1B) + 48));
                        }
                        authzFlag = true;
                    } else {
                        Log.e("read error", "private authz not found 1");
                        promptAcc22 = new StringBuilder("");
                    }
                } catch (Exception e) {
                    Log.e("read error", "private authz not found");
                }
            }
        }

        // setting code (trial / distributor code): stored copy, then setting.db on the sd card
        char[] settingChars = new char[0];
        byte[] settingBytes = new byte[35];
        StringBuilder promptAcc22a = new StringBuilder("");
        StringBuilder promptAcc11a = new StringBuilder("");
        boolean promptFlag = false;
        if (settingChars.length == 35) {
            promptFlag = true;
            for (int QCodeTryCount = 0; QCodeTryCount < 35; ++QCodeTryCount) {
                settingBytes[QCodeTryCount] = (byte) (settingChars[QCodeTryCount] - 48);
            }
            promptAcc22a = new StringBuilder("");
            promptAcc11a = new StringBuilder("");
            for (int QCodeTryCount = 0; QCodeTryCount < 16; ++QCodeTryCount) {
                int high = settingBytes[CodeUtil.permutedIndex(1, QCodeTryCount)] & 0xFF;
                int low = settingBytes[CodeUtil.permutedIndex(0, QCodeTryCount)] & 0xFF;
                promptAcc22a.append((char) ((high ^ 0x1B) + 48));
                promptAcc11a.append((char) ((low ^ 0x1B) + 48));
            }
        }
        else if (settingChars.length == 38) {
            byte[] tmpStorage = new byte[38];
            promptFlag = true;
            for (int QCodeTryCount = 0; QCodeTryCount < 38; ++QCodeTryCount) {
                tmpStorage[QCodeTryCount] = (byte) (settingChars[QCodeTryCount] - 48);
            }
            promptAcc22a = new StringBuilder("");
            promptAcc11a = new StringBuilder("");
            for (int QCodeTryCount = 0; QCodeTryCount < 16; ++QCodeTryCount) {
                int high = tmpStorage[CodeUtil.permutedIndex(3, QCodeTryCount)] & 0xFF;
                int low = tmpStorage[CodeUtil.permutedIndex(2, QCodeTryCount)] & 0xFF;
                promptAcc22a.append((char) ((high ^ 0x1B) + 48));
                promptAcc11a.append((char) ((low ^ 0x1B) + 48));
            }
        }
        else if ("".length() != 16 || "".length() != 16 || !preferences.contains("q9_scm3")) {
            File privateCode = new File("/sdcard/qcode/setting.db");
            int settingLength = (int) privateCode.length();
            if (settingLength == 35) {
                promptFlag = true;
                FileInputStream fin1 = null;
                for (int QCodeTryCount = 0; QCodeTryCount < 35; ++QCodeTryCount) {
                    settingBytes[QCodeTryCount] = 0;
                }
                if (privateCode.exists()) {
                    try {
                        fin1 = new FileInputStream(privateCode);
                        fin1.read(settingBytes);
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (fin1 != null) {
                                fin1.close();
                            }
                        } catch (Exception e4) {
                        }
                    }
                    promptAcc22a = new StringBuilder("");
                    promptAcc11a = new StringBuilder("");
                    for (int QCodeTryCount = 0; QCodeTryCount < 16; ++QCodeTryCount) {
                        int high = settingBytes[CodeUtil.permutedIndex(1, QCodeTryCount)] & 0xFF;
                        int low = settingBytes[CodeUtil.permutedIndex(0, QCodeTryCount)] & 0xFF;
                        promptAcc22a.append((char) ((high ^ 0x1B) + 48));
                        promptAcc11a.append((char) ((low ^ 0x1B) + 48));
                    }
                    preferences.edit();
                    StringBuilder sscm_code = new StringBuilder("");
                    for (int QCodeTryCount = 0; QCodeTryCount < 35; ++QCodeTryCount) {
                        sscm_code.append((char) ((settingBytes[QCodeTryCount] & 0xFF) + 48));
                    }
                }
            }
            else if (settingLength == 38) {
                byte[] tmpStorage = new byte[38];
                promptFlag = true;
                FileInputStream fin1 = null;
                for (int QCodeTryCount = 0; QCodeTryCount < 38; ++QCodeTryCount) {
                    tmpStorage[QCodeTryCount] = 0;
                }
                if (privateCode.exists()) {
                    try {
                        fin1 = new FileInputStream(privateCode);
                        fin1.read(tmpStorage);
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (fin1 != null) {
                                fin1.close();
                            }
                        } catch (Exception e4) {
                        }
                    }
                    promptAcc22a = new StringBuilder("");
                    promptAcc11a = new StringBuilder("");
                    for (int QCodeTryCount = 0; QCodeTryCount < 16; ++QCodeTryCount) {
                        int high = tmpStorage[CodeUtil.permutedIndex(3, QCodeTryCount)] & 0xFF;
                        int low = tmpStorage[CodeUtil.permutedIndex(2, QCodeTryCount)] & 0xFF;
                        promptAcc22a.append((char) ((high ^ 0x1B) + 48));
                        promptAcc11a.append((char) ((low ^ 0x1B) + 48));
                    }
                    preferences.edit();
                    StringBuilder sscm_code = new StringBuilder("");
                    for (int QCodeTryCount = 0; QCodeTryCount < 38; ++QCodeTryCount) {
                        sscm_code.append((char) ((tmpStorage[QCodeTryCount] & 0xFF) + 48));
                    }
                }
            }
        }

        // results of a finished background check
        int initialized = preferences.getInt("freshInstall", 0);
        if (initialized != 0) {
            if (registerThread != null && RegisterThread.activeCount() > 0 && registerThread.isAlive() == false) {
                candidateCount = registerThread.getResult();
                int error = registerThread.getErrorCode();

                CharSequence errText = "Er";
                switch (error) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        errText = (new StringBuilder(String.valueOf(errText))).append("0").append(error);
                        break;
                    case 10:
                    case 11:
                        errText = (new StringBuilder(String.valueOf(errText))).append(error);
                        break;
                }
                if (candidateCount <= -100) {
                    Toast.makeText(keyboardView.getContext(), "註冊錯誤(" + errText + "), 請到「設定」註冊軟件或啟動試用。",
                            Toast.LENGTH_SHORT).show();
                }
                if (error == 8) {
                    Toast.makeText(keyboardView.getContext(), "註冊錯誤(" + errText + "), 註冊錯誤, 重新啟動試用。",
                            Toast.LENGTH_SHORT).show();
                }
                return candidateCount;
            } else if (licenseVerifier != null && LicenseVerifier.activeCount() > 0 && licenseVerifier.isAlive() == false) {
                candidateCount = licenseVerifier.getTrialDays();
                int error = licenseVerifier.getStatus();

                CharSequence errText = "Er";
                switch (error) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        errText = (new StringBuilder(String.valueOf(errText))).append("0").append(error);
                        break;
                    case 10:
                    case 11:
                        errText = (new StringBuilder(String.valueOf(errText))).append(error);
                        break;
                }
                if (candidateCount <= -100) {
                    Toast.makeText(keyboardView.getContext(), "註冊錯誤(" + errText + "), 請到「設定」註冊軟件或啟動試用。",
                            Toast.LENGTH_SHORT).show();
                }
                if (error == 8) {
                    Toast.makeText(keyboardView.getContext(), "註冊錯誤(" + errText + "), 註冊錯誤, 重新啟動試用。",
                            Toast.LENGTH_SHORT).show();
                }
                return candidateCount;
            }
        }

        //no code found
        if (promptFlag == false && authzFlag == false && scmFlag == 0) {
            Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er00), 請到「設定」註冊軟件或啟動試用。",
                    Toast.LENGTH_SHORT).show();
            candidateCount = -101;
            return candidateCount;
        }

        // trial code in the settings without other codes
        if ((promptFlag && authzFlag == false && scmFlag == 0 || promptFlag && candidateCount == -100)
                && CodeUtil.codeType(promptAcc11a.toString()) == 1
                && (isValidCodeChars(promptAcc11a.toString().toCharArray()) || isValidCodeString(promptAcc11a.toString()))) {
            StringBuilder sha1 = new StringBuilder(CodeUtil.deriveKey(promptAcc11a.toString(), userCode));
            short QCodeAttemptCount = -1;

            if (CodeUtil.compareCodes(sha1.toString(), promptAcc22a.toString()) == 0)
                QCodeAttemptCount = CodeUtil.parsePeriod(promptAcc22a.toString());

            if (QCodeAttemptCount > 0 && QCodeAttemptCount <= 30)
                candidateCount = QCodeAttemptCount;
            else
                candidateCount = -101;

            if (preferences.getInt(promptText2, 10) != candidateCount) {
                editor2 = preferences.edit();
                editor2.putInt(promptText2, candidateCount);
                editor2.putInt("isReg", -1);
                editor2.commit();
            }

            Log.e("trial", "trial check 1 - " + candidateCount);
            if (candidateCount >= 0) {
                return candidateCount;
            }
            if (candidateCount == -101) {
                Toast.makeText(keyboardView.getContext(), "試用期已過", Toast.LENGTH_SHORT).show();
                return candidateCount;
            }
        }

        // trial code in the settings while not registered
        if (promptFlag && (codeState == -1 || scmFlag == 0 && authzFlag == false)) {
            candidateCount = -101;

            if (CodeUtil.codeType(promptAcc11a.toString()) == 1 &&
                    (isValidCodeChars(promptAcc11a.toString().toCharArray()) ||
                            isValidCodeString(promptAcc11a.toString()))) {
                StringBuilder sha1 = new StringBuilder(CodeUtil.deriveKey(promptAcc11a.toString(), userCode));
                short QCodeAttemptCount = -1;

                if (CodeUtil.compareCodes(sha1.toString(), promptAcc22a.toString()) == 0)
                    QCodeAttemptCount = CodeUtil.parsePeriod(promptAcc22a.toString());

                if (QCodeAttemptCount > 0 && QCodeAttemptCount <= 30)
                    candidateCount = QCodeAttemptCount;
                else
                    candidateCount = -101;

                if (preferences.getInt(promptText2, 10) != candidateCount) {
                    editor2 = preferences.edit();
                    editor2.putInt(promptText2, candidateCount);
                    editor2.commit();
                }
                if (candidateCount == -101) {
                    editor2 = preferences.edit();
                    editor2.putInt("isReg", -1);
                    editor2.commit();
                    Toast.makeText(keyboardView.getContext(), "試用期已過", Toast.LENGTH_SHORT).show();
                    return candidateCount;
                }
                if (candidateCount > 0) {
                    editor2 = preferences.edit();
                    editor2.putInt(promptText2, candidateCount);
                    editor2.putInt("isReg", -1);
                    editor2.commit();
                    return candidateCount;
                }
            }
            return candidateCount;
        }

        preferences.getInt("freshInstall", 0);

        //sub-distributor/user authorization check
        if (promptAcc2.length() == 16 && userCode.length() == 16 &&
                (isValidCodeChars(promptAcc2.toString().toCharArray()) || isValidCodeString(promptAcc2.toString()))) {

            StringBuilder sha1;

            if (CodeUtil.codeType(promptAcc2.toString()) == 0) {
                sha1 = new StringBuilder(CodeUtil.deriveKey(promptAcc2.toString(), userCode));
            } else {
                sha1 = new StringBuilder(distributorCode.toString());
            }

            new File("/sdcard/qcode/scm");
            // the apk must not be newer than the current date
            if (fileModDays > currentDays) {
                candidateCount = -100;
                if (preferences.getInt(promptText2, 10) != -100) {
                    editor2 = preferences.edit();
                    editor2.putInt("isReg", -1);
                    editor2.putInt(promptText2, -100);
                    editor2.commit();
                }
                Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er09), 請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                return candidateCount;
            }

            if (scmFlag != 0 && (CodeUtil.codeType(promptAcc2.toString()) == 0
                    && !CodeUtil.deriveKey(promptAcc2.toString(), userCode).equalsIgnoreCase(distributorCode.toString())
                    || CodeUtil.codeType(promptAcc2.toString()) == 1
                    && CodeUtil.compareCodes(distributorCode.toString(), CodeUtil.deriveSecondary(promptAcc2.toString(), userCode)) != 0)) {
                if (!authzFlag) {
                    candidateCount = -100;
                    Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er07b), 請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                    int signedDays = preferences.getInt(promptText2, 10);
                    editor2 = preferences.edit();
                    if (signedDays != -100) {
                        editor2.putInt(promptText2, -100);
                        editor2.putInt("isReg", -1);
                        editor2.commit();
                    }
                    return candidateCount;
                }
                if (CodeUtil.codeType(promptAcc22.toString()) == 0
                        && !CodeUtil.deriveKey(promptAcc22.toString(), userCode).equalsIgnoreCase(promptAcc11.toString())
                        || CodeUtil.codeType(promptAcc22.toString()) == 1
                        && CodeUtil.compareCodes(promptAcc11.toString(), CodeUtil.deriveSecondary(promptAcc22.toString(), userCode)) != 0) {
                    candidateCount = -100;
                    Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er07a), 請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                    int signedDays = preferences.getInt(promptText2, 10);
                    editor2 = preferences.edit();
                    if (signedDays != -100) {
                        editor2.putInt(promptText2, -100);
                        editor2.putInt("isReg", -1);
                        editor2.commit();
                    }
                    return candidateCount;
                }
            }

            if (candidateCount == 1 && codeState == -1) {
                candidateCount = -100;
                Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er04), 請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                int signedDays = preferences.getInt(promptText2, 10);
                editor2 = preferences.edit();
                if (signedDays != -100) {
                    editor2.putInt(promptText2, -100);
                    editor2.putInt("isReg", -1);
                    editor2.commit();
                }
                return candidateCount;
            }

            if (CodeUtil.codeType(promptAcc2.toString()) == 1) {
                //company/customer codes check
                short QCodeAttemptCount = 0;
                if (CodeUtil.compareCodes(sha1.toString(), CodeUtil.deriveSecondary(promptAcc2.toString(), userCode)) == 0)
                    QCodeAttemptCount = CodeUtil.parsePeriod(distributorCode.toString());

                if (QCodeAttemptCount <= 0) {
                    //invalid or expired company or customer code
                    if (!authzFlag) {
                        Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er10), 注冊期完畢。請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                        editor2 = preferences.edit();
                        candidateCount = -100;
                        editor2.putInt(promptText2, -100);
                        editor2.putInt("isReg", -1);
                        editor2.commit();
                        return candidateCount;
                    }
                    if (CodeUtil.codeType(promptAcc22.toString()) == 1) {
                        if (CodeUtil.compareCodes(promptAcc11.toString(), CodeUtil.deriveSecondary(promptAcc22.toString(), userCode)) == 0)
                            QCodeAttemptCount = CodeUtil.parsePeriod(promptAcc11.toString());

                        if (QCodeAttemptCount <= 0) {
                            Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er10), 注冊期完畢。請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                            editor2 = preferences.edit();
                            candidateCount = -100;
                            editor2.putInt(promptText2, -100);
                            editor2.putInt("isReg", -1);
                            editor2.commit();
                            return candidateCount;
                        }
                        if (QCodeAttemptCount > preferences.getInt("regVPeriod", -1)) {
                            Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er11), 注冊期完畢。請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                            editor2 = preferences.edit();
                            candidateCount = -100;
                            editor2.putInt(promptText2, -100);
                            editor2.putInt("isReg", -1);
                            editor2.commit();
                            return candidateCount;
                        }
                    }
                }
                else if (QCodeAttemptCount > preferences.getInt("regVPeriod", -1)) {
                    if (!authzFlag) {
                        Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er11), 注冊期完畢。請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                        editor2 = preferences.edit();
                        candidateCount = -100;
                        editor2.putInt(promptText2, -100);
                        editor2.putInt("isReg", -1);
                        editor2.commit();
                        return candidateCount;
                    }
                    if (CodeUtil.codeType(promptAcc22.toString()) == 1) {
                        if (CodeUtil.compareCodes(promptAcc11.toString(), CodeUtil.deriveSecondary(promptAcc22.toString(), userCode)) == 0)
                            QCodeAttemptCount = CodeUtil.parsePeriod(promptAcc11.toString());

                        if (QCodeAttemptCount <= 0) {
                            Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er10), 注冊期完畢。請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                            editor2 = preferences.edit();
                            candidateCount = -100;
                            editor2.putInt(promptText2, -100);
                            editor2.putInt("isReg", -1);
                            editor2.commit();
                            return candidateCount;
                        }
                        if (QCodeAttemptCount > preferences.getInt("regVPeriod", -1)) {
                            Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er11), 注冊期完畢。請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                            editor2 = preferences.edit();
                            candidateCount = -100;
                            editor2.putInt(promptText2, -100);
                            editor2.putInt("isReg", -1);
                            editor2.commit();
                            return candidateCount;
                        }
                    }
                }
            }

            int freshInstall3 = preferences.getInt("chedtdy", 1);
            int initialized2 = preferences.getInt("freshInstall", 0);
            //avoid login request every time
            if ((freshInstall3 == 1 || initialized2 == 0) && candidateCount > -100) {
                if (licenseVerifier == null)
                    licenseVerifier = new LicenseVerifier(promptAcc2.toString(), promptAcc22.toString(), promptAcc11a.toString(),
                            userCode, sha1.toString(), promptAcc11.toString(),
                            promptAcc22a.toString(), tempWorking,
                            preferences, getResources(), authzFlag, promptFlag, this);
                if (licenseVerifier.isAlive() == false) {
                    licenseVerifier.start();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("freshInstall", 1);
                    editor.putInt("chedtdy", 2);
                    editor.commit();
                }
            }
            return candidateCount;
        }

        //authz present but scm absent
        if (authzFlag && (CodeUtil.deriveKey(promptAcc22.toString(), userCode).equals(promptAcc11.toString()) ||
                CodeUtil.codeType(promptAcc22.toString()) == 1)) {
            File privateCode = new File("/sdcard/qcode/scm");
            if (privateCode.exists() == false && (privateCode.lastModified() / 1000 / 3600 / 24) > currentDays) {
                candidateCount = -100;
                if (preferences.getInt(promptText2, 10) != -100) {
                    editor2 = preferences.edit();
                    editor2.putInt(promptText2, -100);
                    editor2.commit();
                }
                return candidateCount;
            }
            // rewrite the scm file so that its date follows the current day
            if (privateCode.lastModified() / 1000 / 3600 / 24 != currentDays &&
                    (candidateCount == 1 || candidateCount == -101)) {
                try {
                    FileInputStream fin1 = new FileInputStream(privateCode);
                    for (int round = 0; round < 38; ++round)
                        tempWorking[round] = 0;
                    BufferedInputStream bin1 = new BufferedInputStream(fin1);
                    bin1.read(tempWorking);
                    bin1.close();
                    FileOutputStream fout = new FileOutputStream("/sdcard/qcode/scm");
                    fout.write(tempWorking);
                    fout.close();
                } catch (Exception e) {
                }
            }

            int isReg3 = preferences.getInt("isReg", -1);
            if (candidateCount == 1 && isReg3 == -1) {
                candidateCount = -100;
                Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er03), 請到「設定」註冊軟件或啟動試用。",
                        Toast.LENGTH_SHORT).show();
                int signedDays = preferences.getInt(promptText2, 10);
                editor2 = preferences.edit();
                if (signedDays != -100) {
                    editor2.putInt(promptText2, -100);
                    editor2.putInt("isReg", -1);
                    editor2.commit();
                }
                return candidateCount;
            }

            if (CodeUtil.codeType(promptAcc22.toString()) == 1) {
                short QCodeAttemptCount = 0;
                if (CodeUtil.compareCodes(promptAcc11.toString(), CodeUtil.deriveSecondary(promptAcc22.toString(), userCode)) == 0)
                    QCodeAttemptCount = CodeUtil.parsePeriod(promptAcc11.toString());

                if (QCodeAttemptCount <= 0) {
                    //invalid or expired customer code
                    Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er10), 注冊期完畢。請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                    editor2 = preferences.edit();
                    candidateCount = -100;
                    editor2.putInt(promptText2, -100);
                    editor2.putInt("isReg", -1);
                    editor2.commit();
                    return candidateCount;
                }
                if (QCodeAttemptCount > preferences.getInt("regVPeriod", -1)) {
                    Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er11), 注冊期完畢。請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                    editor2 = preferences.edit();
                    candidateCount = -100;
                    editor2.putInt(promptText2, -100);
                    editor2.putInt("isReg", -1);
                    editor2.commit();
                    return candidateCount;
                }
            }

            if (CodeUtil.codeType(promptAcc22.toString()) == 0
                    && !CodeUtil.deriveKey(promptAcc22.toString(), userCode).equalsIgnoreCase(promptAcc11.toString())
                    || CodeUtil.codeType(promptAcc22.toString()) == 1
                    && CodeUtil.compareCodes(promptAcc11.toString(), CodeUtil.deriveSecondary(promptAcc22.toString(), userCode)) != 0) {
                candidateCount = -100;
                Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er07c), 請到「設定」註冊軟件或啟動試用。", Toast.LENGTH_SHORT).show();
                int signedDays = preferences.getInt(promptText2, 10);
                editor2 = preferences.edit();
                if (signedDays != -100) {
                    editor2.putInt(promptText2, -100);
                    editor2.putInt("isReg", -1);
                    editor2.commit();
                }
                return candidateCount;
            }

            int freshInstall3 = preferences.getInt("chedtdy", 1);
            int initialized2 = preferences.getInt("freshInstall", 0);
            //avoid login request every time
            if ((freshInstall3 == 1 || initialized2 == 0) && candidateCount > -100) {
                if (registerThread == null)
                    registerThread = new RegisterThread(promptAcc22.toString(), promptAcc11a.toString(),
                            userCode, promptAcc11.toString(),
                            promptAcc22a.toString(), tempWorking,
                            preferences, getResources(), promptFlag, this);
                if (registerThread.isAlive() == false && RegisterThread.activeCount() == 0) {
                    registerThread.start();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("freshInstall", 1);
                    editor.putInt("chedtdy", 2);
                    editor.commit();
                }
            }
            return candidateCount;
        }

        if ((CodeUtil.deriveKey(promptAcc2.toString(), userCode).equals(distributorCode.toString()) == false) &&
                (CodeUtil.codeType(promptAcc2.toString()) == 0) &&
                (CodeUtil.deriveKey(promptAcc22.toString(), userCode).equals(promptAcc11.toString()) == false)
                && (CodeUtil.codeType(promptAcc22.toString()) == 0)) {
            Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er07d), 請先到「設定」註冊軟件或啟動試用。",
                    Toast.LENGTH_SHORT).show();
            candidateCount = -100;
            if (preferences.getInt(promptText2, 10) != -100) {
                editor2 = preferences.edit();
                editor2.putInt("isReg", -1);
                editor2.putInt(promptText2, -100);
                editor2.commit();
            }
            return candidateCount;
        }
        if (candidateCount > 0) {
            return candidateCount;
        }

        Toast.makeText(keyboardView.getContext(), "註冊錯誤(Er00), 請到「設定」註冊軟件或啟動試用。",
                Toast.LENGTH_SHORT).show();
        if (preferences.getInt(promptText2, -100) != -100) {
            editor2 = preferences.edit();
            editor2.putInt("isReg", -1);
            editor2.putInt(promptText2, -100);
            editor2.commit();
        }
        candidateCount = -100;
        return -100;
    }
}
