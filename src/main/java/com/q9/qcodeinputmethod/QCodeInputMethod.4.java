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
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class QCodeInputMethod extends InputMethodService
        implements keyboardPrimary.DataSource, KeyboardView.OnKeyboardActionListener, lastEventTime, CandidateListener {
    public static boolean initialized = false;
    private long cutoffMillis;
    public Keyboard2 symbolsKeyboard;
    public Keyboard2 symbolsShiftKeyboard;
    public Keyboard2 qcodeKeyboard;

    public String convertedKey;
    public String deviceSerial;
    private String dataFilePath = "";

    public String compactPrefKey;

    public String promptText3;
    public String pendingInput;

    private byte[] loadUtc2ScTable() {
        byte[] buffer = new byte[41982];
        InputStream ins = getResources().openRawResource(R.raw.utc2sc_data);
        try {
            ins.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return buffer;
    }

    private byte[] loadUtcsc2tcTable() {
        byte[] buffer = new byte[41984];
        InputStream ins = getResources().openRawResource(R.raw.utcsc2tc_data);
        try {
            ins.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return buffer;
    }

    private boolean verifyDataArchive() {
        int step=1;
        byte[] buffer = null;
        try {
            String   devx_app = getResources().getString(R.string.ca);
            String   devx_db  = getResources().getString(R.string.cb);
            String filename   = getResources().getString(R.string.cc);

            InputStream is;
            ZipInputStream zis;

            step   = 2;
            is     = new FileInputStream(dataFilePath);
            step   = 3;
            zis    = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            String  entryName;
            int     size = 0;

            step = 4;
            while ((ze = zis.getNextEntry()) != null) {
                entryName = ze.getName();
                if (entryName.equals(filename)) {
                    byte[] buf = new byte[1];
                    while (zis.read(buf,0,1) != -1) {
                        size++;
                    }
                }
            }

            step = 5;
            zis.close();

            is  = new FileInputStream(dataFilePath);
            zis = new ZipInputStream(new BufferedInputStream(is));

            step = 6;
            while ((ze = zis.getNextEntry()) != null) {
                entryName = ze.getName();
                if (entryName.equals(filename)) {
                    buffer = new byte[size];
                    byte[] buf = new byte[2048];
                    int total = 0;
                    int count = 0;
                    while (count != -1) {
                        count = zis.read(buf);
                        for (int i = 0; i < count; i++) {
                            buffer[total++] = buf[i];
                        }
                    }
                }
            }

            step = 7;
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            CodeUtil.reportError("" + step + "\n\n"  + e.toString() + "\n\n");
        }

        return (checkDataBlock(buffer) == 0);
    }

    private void checkRegistration2() {
        try {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);

            SharedPreferences.Editor editor = p.edit();

            if (!p.contains("convertedSN")) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String devID = telephonyManager.getDeviceId();
                File force_wifi_mac = new File("/sdcard/qcode/FWF");
                if (devID == null || force_wifi_mac.exists()) {
                    WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    devID = wm.getConnectionInfo().getMacAddress();

                    if ((devID == null || devID.equalsIgnoreCase("")) && (!wm.isWifiEnabled())) {
                        int index = 0;
                        while (devID == null && index < 10) {
                            wm.setWifiEnabled(true);
                            Toast.makeText(getApplicationContext(), "取得用戶編號中...", Toast.LENGTH_SHORT).show();
                            try {
                                Thread.sleep(200); // for about 2s
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            devID = wm.getConnectionInfo().getMacAddress();
                            index++;
                        }
                        wm.setWifiEnabled(false);
                    }
                    if (devID != null) {
                        devID = devID.replace(":", "").replace(".", "");
                    }
                }
                if (devID == null)
                    devID = "";

                // Pad or trim the device id to 16 characters
                while (devID.length() < 16) {
                    devID += "0";
                }
                if (devID.length() > 16) {
                    devID = devID.substring(0, 16);
                }

                String enc1 = "";
                String enc2 = "";
                int enctype = 0;
                p.edit().putString("Q9_USERID", devID).commit();
                char[] cEnc1   = new char[0];
                byte[] seedTable = new byte[38];

                if (cEnc1.length == 38) {
                    enctype = 1;
                    for (int j = 0; j < 38; j++) {
                        seedTable[j] = (byte) (cEnc1[j] - 0x30);
                    }
                    enc1 = "";
                    enc2 = "";
                    for (int j = 0; j < 16; j++) {
                        int p0 = seedTable[CodeUtil.seedIndex(3, j)] & 0xFF;
                        int p14 = seedTable[CodeUtil.seedIndex(2, j)] & 0xFF;
                        enc1 += (char) ((p0 ^ 27) + 0x30);
                        enc2 += (char) ((p14 ^ 27) + 0x30);
                    }
                } else if ("".length() != 16 || "".length() != 16 || !p.contains("")) {
                    File f = new File("/sdcard/qcode/scm");
                    if ((int) f.length() == 38) {
                        enctype = 1;
                        for (int j = 0; j < 38; j++) {
                            seedTable[j] = 0;
                        }
                        if (f.exists()) {
                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(f);
                                fis.read(seedTable);
                            } catch (Exception e) {
                                // keep whatever was read
                            } finally {
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (Exception err) {
                                    }
                                }
                            }
                            // Decode the key strings from the seed table
                            enc1 = "";
                            enc2 = "";
                            for (int j = 0; j < 16; j++) {
                                int p0 = seedTable[CodeUtil.seedIndex(3, j)] & 0xFF;
                                int p14 = seedTable[CodeUtil.seedIndex(2, j)] & 0xFF;
                                enc1 += (char) ((p0 ^ 0x49) + 0x30);
                                enc2 += (char) ((p14 ^ 0x49) + 0x30);
                            }
                            p.edit();
                            String regdata = "";
                            for (int j = 0; j < 38; j++) {
                                regdata += (char) ((seedTable[j] & 0xff) + 0x30);
                            }
                        } else {
                            enc1 = "";
                            enc2 = "";
                        }
                    } else {
                        char[] tmp1 = "".toCharArray();
                        for (int j = 0; j < tmp1.length; j++) {
                            tmp1[j] ^= 0x3A;
                        }
                        StringBuilder builder = new StringBuilder();
                        builder.append(tmp1);
                        File dir = new File(builder.toString());
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        tmp1 = "".toCharArray();
                        for (int j = 0; j < tmp1.length; j++) {
                            tmp1[j] ^= 0x3A;
                        }
                        builder.append(tmp1);

                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(builder.toString());
                            fis.read(seedTable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        enc1 = "";
                        enc2 = "";
                    }
                }

                if (enctype != 0) {
                    SharedPreferences.Editor txtEdit = p.edit();
                    if (p.getInt("isReg", 1) != -1) {
                        txtEdit.putInt("isReg", 1);
                        txtEdit.putInt("", 1);
                    }
                    txtEdit.commit();
                }

                boolean chk = false;
                if (enctype != 0) {
                    chk = verifyKey(enc2.toCharArray());

                    if (!chk) {
                        editor.putInt("convertedSN", (int) (Math.random() * 100));
                        editor.commit();
                        return;
                    } else {
                        if (isRejectedKey(enc2)) {
                            byte[] userseed = new byte[35];
                            File f = new File("/sdcard/qcode/scm");
                            if (f.exists()) {
                                try {
                                    for (int i = 0; i < 16; i++) {
                                        userseed[CodeUtil.seedIndex(1, i)] = (byte) ((enc1.charAt(i) - 0x30) ^ 0x1b);
                                        userseed[CodeUtil.seedIndex(0, i)] = (byte) ((enc2.charAt(i) - 0x30) ^ 0x1b);
                                    }
                                    String userdata = "";
                                    for (int i = 0; i < 35; i++) {
                                        userdata += (char) ((userseed[i] & 0xff) + 0x30);
                                    }
                                    SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                    Log.v("", (CodeUtil.keyValue(enc1) + ""));
                                    prefedit.putInt("", CodeUtil.keyValue(enc1));
                                    prefedit.commit();
                                    FileOutputStream fos = null;
                                    try {
                                        File fn = new File("/sdcard/qcode/");
                                        if (!fn.exists()) {
                                            fn.mkdir();
                                        }
                                        fos = new FileOutputStream("/sdcard/qcode/setting.db");
                                        fos.write(userseed);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                f.delete();
                            }
                            char[] tmp1 = "".toCharArray();
                            for (int j = 0; j < tmp1.length; j++) {
                                tmp1[j] ^= 0x27;
                            }
                            StringBuilder builder = new StringBuilder();
                            builder.append(tmp1);
                            File dir = new File(builder.toString());
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            tmp1 = "".toCharArray();
                            for (int j = 0; j < tmp1.length; j++) {
                                tmp1[j] ^= 0x27;
                            }
                            builder.append(tmp1);
                            File oldKey = new File(builder.toString());
                            if (oldKey.exists()) // check and delete old key
                            {
                                oldKey.delete();
                            }

                            SharedPreferences.Editor trialEdit = p.edit();
                            if (p.getInt("", -5) == -5) {
                                trialEdit.putInt("", -100);
                                trialEdit.putInt("q9_trialing", -100);
                                trialEdit.putInt("isReg", -1);
                                trialEdit.putInt("convertedSN", (int) (Math.random() * 100));
                                trialEdit.commit();
                                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                    }

                    devID.equals("0000000000000000");
                    SharedPreferences.Editor scmEdit = p.edit();
                    byte[] newSeed = new byte[38];
                    for (int i = 0; i < 16; i++) {
                        newSeed[CodeUtil.seedIndex(3, i)] = (byte) ((enc1.charAt(i) - 0x30) ^ 0x1b);
                        newSeed[CodeUtil.seedIndex(2, i)] = (byte) ((enc2.charAt(i) - 0x30) ^ 0x1b);
                    }
                    String scmdata = "";
                    for (int i = 0; i < 38; i++) {
                        scmdata += (char) ((newSeed[i] & 0xff) + 0x30);
                    }
                    FileOutputStream fos = null;
                    try {
                        File fn = new File("/sdcard/qcode/");
                        if (!fn.exists()) {
                            fn.mkdirs();
                        }
                        fos = new FileOutputStream("/sdcard/qcode/scm");
                        fos.write(newSeed);
                        scmEdit.putInt("", 0);
                        scmEdit.putInt("freshInstall", 0); // for new install
                        scmEdit.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            else {
                editor.putInt("convertedSN", (int) (Math.random() * 100));
            }

            // Copy the seed table into private storage
            byte[] confile = new byte[38];
            File f = new File("/sdcard/qcode/scm");
            if ((int) f.length() == 38) {
                for (int j = 0; j < 38; j++) {
                    confile[j] = 0;
                }
                if (f.exists()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(f);
                        fis.read(confile);
                        FileOutputStream fos = openFileOutput("", 0);
                        fos.write(confile);
                        fos.close();
                    } catch (Exception e) {
                        // the copy is skipped on error
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception err) {
                            }
                        }
                    }
                }
            }
            editor.putInt("convertedSN", (int) (Math.random() * 100));
            editor.commit();

            // Restore the seed table from private storage when it is missing
            if (!new File("/sdcard/qcode/scm").exists()) {
                try {
                    FileInputStream fis = openFileInput("");
                    byte[] mdata = new byte[38];
                    fis.read(mdata);
                    FileOutputStream fos = null;
                    if ((fis != null) && (mdata.length == 38)) {
                        try {
                            File fn = new File("/sdcard/qcode/");
                            if (!fn.exists()) {
                                fn.mkdirs();
                            }
                            fos = new FileOutputStream("/sdcard/qcode/scm");
                            fos.write(mdata);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Log.e("read error", "private scm not found 1");
                    }
                } catch (Exception e) {
                    Log.e("read error", "private scm not found");
                }
            }
        }catch(Throwable t){
            throw rethrowUnchecked(t);
        }
    } // checkRegistration2
}
