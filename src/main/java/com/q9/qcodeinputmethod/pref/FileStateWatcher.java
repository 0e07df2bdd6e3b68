/*
 * Preference-change listener that checks stored activation data and, when it matches this device,
 * clears the owning TrialPreference's summary and disables it. Nothing is checked while an int
 * preference (default -100) is negative. For one changed key it reads a 38-byte file, or, if that
 * file is absent, a file whose directory and name are unmasked with XOR 0x27. For any other key it
 * reads a different file, but only when it is exactly 38 bytes long. In each case 16 key bytes and
 * 16 check bytes are picked through CodeUtil.permutedIndex and unmasked. The check text must equal
 * CodeUtil.deriveKey of the key text and owner.deviceId.
 */
package com.q9.qcodeinputmethod.pref;

import android.content.SharedPreferences;

import com.q9.qcodeinputmethod.CodeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class FileStateWatcher
    implements SharedPreferences.OnSharedPreferenceChangeListener {
  final TrialPreference owner;

  private final SharedPreferences prefs;

  FileStateWatcher(TrialPreference twoneswitcher, SharedPreferences sharedPreferences) {
    owner = twoneswitcher;

    prefs = sharedPreferences;
  }

  public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changedKey) {
    int index = 0;
    int i = 0;
    // A negative stored value stops every check, and so does the -100 default when the key has
    // never been written.
    if (prefs.getInt("", -100) < 0) {
      return;
    }

    // The changed key chooses which file and which decoding is used. Each path disables the
    // preference only on a match.
    if (changedKey.equals("")) {
      byte bytes[] = new byte[38];
      String keyString = "";
      String checkString = "";
      String filePathString = "";

      File file = new File(filePathString);
      file.length();
      FileInputStream fstream = null;

      // The buffer is cleared so that a short or failed read leaves zeros in the unread slots.
      for (i = 0; i < 38; ++i) {
        bytes[i] = 0;
      }

      // The first file wins whenever it exists. The masked-path file further down is read only
      // when this one is missing.
      if (file.exists()) {
        try {
          fstream = new FileInputStream(file);
          // A single read may fill fewer than 38 bytes. Failures are swallowed and the zeroed
          // bytes are decoded anyway.
          fstream.read(bytes);
        }
        catch (Exception ignored) {
        }
        finally {
          if (fstream != null) {
            try {
              fstream.close();
            }
            catch (Exception ignored) {
            }
          }
        }
        // index advances in step with i, so both permutation lookups see positions 0 to 15. Key
        // bytes come from table 2 and check bytes from table 3.
        for (i = 0; i < 16; i++) {
          int tmp1 = index;
          index = tmp1 + 1;
          int keyByte = bytes[CodeUtil.permutedIndex(2, tmp1) ] & 0xff;
          int checkByte = bytes[CodeUtil.permutedIndex(3, i) ] & 0xff;
          // Each byte is unmasked with XOR 0x1b and appended as decimal text with no separator, so
          // 0x1c adds "7" and 0x00 adds "27".
          int keyValue = keyByte ^ 0x1b;
          int checkValue = checkByte ^ 0x1b;
          checkString += checkValue;
          keyString += keyValue;
        }
        // On a match the preference is blanked and greyed out, so it can no longer be selected.
        if (CodeUtil.deriveKey(keyString, owner.deviceId).equals(checkString)) {
          owner.setSummary("");
          owner.setEnabled(false);
          owner.setSelectable(false);
        }
        // The method returns whether or not the check passed, so the masked-path file is never
        // consulted once the first file exists.
        return;
      }
      // Directory and file name characters are stored XOR-masked with 0x27
      char dirChars[] = "".toCharArray();
      for (int j = 0; j < dirChars.length; j++) {
        dirChars[j] ^= 0x27;

      }
      StringBuilder sb = new StringBuilder();
      sb.append(dirChars);
      String dirPath = sb.toString();
      // The directory is created if it is missing, but the read below succeeds only if the file
      // itself already exists.
      File dir = new File(dirPath);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      char nameChars[] = "".toCharArray();
      for (int j = 0; j < nameChars.length; j++) {
        nameChars[j] ^= 0x27;

      }
      // The name is appended to the same builder, so the path is the directory text followed
      // directly by the name.
      sb.append(nameChars);
      String filePath = sb.toString();
      try {
        fstream = new FileInputStream(filePath);
        fstream.read(bytes);

      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        if (fstream != null) {
          try {
            fstream.close();
          }
          catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      if (bytes.length == 38) {
        String sdCheck = "";
        String sdKey = "";
        // The first branch returns whenever its file exists, so index is still 0 here and tmp2
        // runs from 0 to 15.
        for (i = 0; i < 16; i++) {
          int tmp2 = index;
          index = tmp2 + 1;
          int tmp3 = bytes[CodeUtil.permutedIndex(3, tmp2)];
          tmp3 = tmp3 & 0xff;
          // This file has an extra XOR 0x26 layer before the usual 0x1b. For example, 0x3d ^ 0x26
          // gives 0x1b, and 0x1b ^ 0x1b gives 0, which is appended as "0".
          tmp3 = tmp3 ^ 0x26;
          int checkValue = tmp3 ^ 0x1b;
          sdCheck += checkValue;
          int tmp4 = bytes[CodeUtil.permutedIndex(2, tmp2)];
          int keyByte = tmp4 & 0xff;
          tmp4 = keyByte ^ 0x26;
          int keyValue = tmp4 ^ 0x1b;

          sdKey += keyValue;
        }
        if (CodeUtil.deriveKey(sdKey, owner.deviceId).equals(sdCheck)) {
          owner.setSummary("");
          owner.setEnabled(false);
          owner.setSelectable(false);
          return;
        }
      }
      else {
        return;
      }
    }
    else {
      // For other keys, length() returns 0 for a missing file, so a missing or wrongly sized file
      // returns at once.
      byte fileBytes[] = new byte[38];
      File dataFile = new File("");
      int int_file_len = 0;
      int_file_len = (int) dataFile.length();
      if (int_file_len == 38) {
        FileInputStream dataStream = null;
        for (i = 0; i < int_file_len; ++i) {
          fileBytes[i] = 0;
        }

        String deviceId = "";
        if (dataFile.exists()) {
          try {
            dataStream = new FileInputStream(dataFile);
            dataStream.read(fileBytes);
          }
          catch (Exception ignored) {
          }
          finally {
            if (dataStream != null) {
              try {
                dataStream.close();
              }
              catch (Exception ignored) {
              }
            }
          }
          String key = "";
          for (i = 0; i < 16; i++) {
            byte raw = fileBytes[CodeUtil.permutedIndex(3, i)];
            int checkByte = raw & 0xff;
            raw = fileBytes[CodeUtil.permutedIndex(2, i)];
            int keyByte = raw & 0xff;
            int checkValue = checkByte ^ 0x1b;
            int keyValue = keyByte ^ 0x1b;
            // Unlike the other branches, each value becomes one character offset from '0'. Value 7
            // gives '7', and value 12 gives '<'.
            char checkChar = (char) (checkValue + '0');
            char keyChar = (char) (keyValue + '0');
            deviceId += (checkChar);
            key += (keyChar);
          }

          // The local deviceId holds the decoded check text. It is compared with deriveKey of the
          // decoded key and owner.deviceId.
          if (CodeUtil.deriveKey(key, owner.deviceId).equals(deviceId)) {
            owner.setSummary("");
            owner.setEnabled(false);
            owner.setSelectable(false);
          }
        }
        else {
          return;
        }
      }
      else {
        return;
      }
    }

  }

}
