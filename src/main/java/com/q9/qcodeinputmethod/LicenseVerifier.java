/*
 * Checks this installation's registration against a remote server on a background thread and
 * records the outcome in shared preferences and in the status and trialDays fields. run() queries
 * a URL built from resource strings, the serial number, user id, app version, device model and OS
 * release. It classifies the reply as no usable answer ("1"), a rejection ("") or a 16-character
 * code, and compares a returned code with licenseKey. On a mismatch or rejection it may query a
 * second URL with altSerialNumber. Depending on allowTrial it then either marks the install
 * rejected or validates the activation code and a trial period through CodeUtil.
 */
package com.q9.qcodeinputmethod;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs as a Thread so the network calls in run() happen off the caller's thread; getStatus and
 * getTrialDays report what run() left behind.
 */
public final class LicenseVerifier extends Thread {

    private final char[] forwardPermutation;
    /**
     * Index table used by checkChecksum to scatter the 16 code characters back to their unpermuted
     * positions; every entry is used as an array index into a 16-character buffer.
     */
    private final char[] reversePermutation;
    /**
     * Sent as the serialnumber parameter of the primary query.
     */
    private String serialNumber;
    /**
     * Sent in the secondary query; its CodeUtil.serialType decides whether the expected key is
     * derived from it or taken from fallbackKey.
     */
    private String altSerialNumber;
    /**
     * User-supplied code; checked by serialType, checksum and isValidCode, and compared
     * case-insensitively with server replies.
     */
    private String activationCode;
    private String userId;
    private byte[] signatureKey;
    /**
     * Expected code compared with the server's 16-character reply; replaced by CodeUtil.deriveKey
     * results or fallbackKey as run() proceeds.
     */
    private String licenseKey;
    /**
     * When true, a mismatched or rejected primary reply leads to a second query with
     * altSerialNumber.
     */
    private boolean useSecondaryServer;
    /**
     * When false, every mismatch or rejection ends in status 4 with -100 written to the trial keys
     * instead of any activation or trial evaluation.
     */
    private boolean allowTrial;
    private String fallbackKey;
    /**
     * Compared with the key derived from the activation code; only when they match is its period
     * (CodeUtil.periodDays) used as the trial length.
     */
    private String trialCode;
    private SharedPreferences preferences;
    private Resources resources;
    /**
     * Starts at 1; run() sets it to a trial length of 1 to 30 days or to the markers -101 or -100,
     * mirroring what it writes under "q9trial_date".
     */
    private int trialDays = 1;
    /**
     * Stays 0 when run() ends without a decision; the code paths set 1, 3, 4 or 8.
     */
    private int status = 0;

    /**
     * Upper bound on the number of response lines read from either server.
     */
    private final int valueTen = 10;
    private final int valueTwelve = 12;
    private final int valueThree = 3;
    private final int valueOne = 1;
    private final int valueFour = 4;
    /**
     * Length of a server-returned code and of a checked activation code.
     */
    private final int valueSixteen = 16;
    private final int valueFourteen = 14;
    QCodeInputMethod inputMethod;
    /**
     * Only fills the lookup tables and stores the arguments; no preferences or network access
     * happens until run().
     */
    public LicenseVerifier(String serialNumber, String altSerialNumber,
            String activationCode, String userId, String licenseKey,
            String fallbackKey, String trialCode, byte[] signatureKey,
            SharedPreferences preferences, Resources resources,
            boolean useSecondaryServer, boolean allowTrial, QCodeInputMethod ims) {
        forwardPermutation = new char[16];
        forwardPermutation[0] = '\b';
        forwardPermutation[1] = '\002';
        forwardPermutation[2] = '\013';
        forwardPermutation[3] = '\016';
        forwardPermutation[4] = '\003';
        forwardPermutation[6] = '\001';
        forwardPermutation[7] = '\007';
        forwardPermutation[8] = '\006';
        forwardPermutation[9] = '\n';
        forwardPermutation[10] = '\004';
        forwardPermutation[11] = '\017';
        forwardPermutation[12] = '\005';
        forwardPermutation[13] = '\t';
        forwardPermutation[14] = '\f';
        forwardPermutation[15] = '\r';
        reversePermutation = new char[16];
        reversePermutation[0] = '\005';
        reversePermutation[1] = '\006';
        reversePermutation[2] = '\001';
        reversePermutation[3] = '\004';
        reversePermutation[4] = '\n';
        reversePermutation[5] = '\f';
        reversePermutation[6] = '\b';
        reversePermutation[7] = '\007';

        reversePermutation[9] = '\r';
        reversePermutation[10] = '\t';
        reversePermutation[11] = '\002';
        reversePermutation[12] = '\016';
        reversePermutation[13] = '\017';
        reversePermutation[14] = '\003';
        reversePermutation[15] = '\013';
        this.serialNumber = serialNumber;
        this.altSerialNumber = altSerialNumber;
        this.activationCode = activationCode;
        this.userId = userId;
        this.signatureKey = signatureKey;
        this.preferences = preferences;
        this.licenseKey = licenseKey;
        this.useSecondaryServer = useSecondaryServer;
        this.allowTrial = allowTrial;
        this.fallbackKey = fallbackKey;
        this.trialCode = trialCode;
        this.inputMethod = ims;
        this.resources = resources;
    }

    /**
     * Accepts one fixed literal code, or any code that CodeUtil.serialType classifies as type 1.
     */
    private static boolean isValidCode(String trialCode)
    {
        if (trialCode.equals("HBKCBACFJHJHGGJC"))
        {
            return true;
        }
        else if (CodeUtil.serialType(trialCode) == 1)
        {
            return true;
        }
        return false;
    }
    
    // Undoes the permutation of a 16-character code and verifies its last digit
    // against the weighted sum of the other digits.
    private boolean checkChecksum(char trialCode[])
    {
        // Works on a copy, so the caller's array is left unchanged; the input must hold at least
        // 16 characters or the copy loop throws ArrayIndexOutOfBoundsException.
        char tmp[] = new char[17];
        char tmp2[] = new char[17];
        for (char i = 0; i < 16; i++)
        {
            tmp[i] = trialCode[i];
        }
        for (char i = 0; i < 16; i++)
        {
            // Moves the character at position i to position reversePermutation[i], which undoes
            // the permutation applied to the code.
            tmp2[reversePermutation[i]] = tmp[i];
        }
        for (char i = 0; i < 16; i++)
        {
            tmp[i] = tmp2[i];
        }
        // After un-permuting, the final character is the check digit to verify.
        char checksum = tmp[15];
        long total = 0L;
        // Each digit is weighted by its position, so position 0 never contributes. Example: if
        // positions 1 to 14 all hold '1', the total is 1+2+...+14 = 105, and 105 % 10 = 5, so the
        // check digit must be '5'.
        for (int i = 14; i >= 0; i--)
        {
            total += (long) (i * (tmp[i] - 48));
        }
        char x = (char) (total % 10L);
        tmp[15] = (char) (x + 48);
        return (tmp[15] == checksum);
    }
    
    public final int getTrialDays()
    {
        return this.trialDays;
    }

    /**
     * Read after run() finishes; 0 means no branch of run() reached a decision.
     */
    public final int getStatus()
    {
        return this.status;
    }
    
    // Returns true if the activation code was accepted and evaluated.
    private final boolean checkTheActivationCode(SharedPreferences.Editor edit)
    {
        // Only codes of serial type 1 that also pass the checksum or isValidCode are evaluated.
        // For any other code nothing is written and false is returned, letting run() try its other
        // handling.
        if (CodeUtil.serialType(this.activationCode) == 1
                && (checkChecksum(this.activationCode.toCharArray()) ||
                isValidCode(this.activationCode)))
        {
            // The key derived from the activation code and user id replaces licenseKey, so later
            // comparisons use it.
            this.licenseKey = CodeUtil.deriveKey(this.activationCode, this.userId);
            // -1 is the no-period sentinel; it stays -1 unless the derived key equals trialCode.
            short trialDays_ = -1;
            if( CodeUtil.compareCodes(this.licenseKey, this.trialCode) == 0 )
            {
                trialDays_ = CodeUtil.periodDays(this.trialCode);
            }
            // Only periods of 1 to 30 days count. For example, a periodDays result of 45 falls to
            // the else branch and becomes -101.
            if (trialDays_ > 0  && trialDays_ <= 30)
            {
                this.status = 8;
                this.trialDays = trialDays_;
                edit.putInt("q9trial_date", this.trialDays);
                edit.putInt("isReg", -1);
                edit.commit();
            } else
            {
                this.trialDays = -101;
            }
            // Falls back to 30 when the key is absent, and rewrites the stored value only when it
            // differs from trialDays.
            if (this.preferences.getInt("q9trial_date", 30) != this.trialDays)
            {
                edit.putInt("q9trial_date", this.trialDays);
                edit.putInt("isReg", -1);
                edit.commit();
            }
            // No valid period means status 3. A stored -100 is left in place; any other stored
            // value is replaced with -101.
            if (this.trialDays == -101)
            {
                this.status = 3;
                if (this.preferences.getInt("q9trial_date", 30) != -100)
                {
                    edit.putInt("q9trial_date", -101);
                    edit.putInt("isReg", -1);
                    edit.commit();
                }
            }else {
                
                    // With a valid period, the trial length written above is overwritten with -101
                    // and the status 8 set above ends as 1.
                    edit.putInt("q9trial_date", -101);
                    edit.putInt("isReg", -1);
                    edit.commit();
                
                    this.status = 1;
                    this.trialDays = -101;
            }
            // Returns true for every accepted code, whatever the trial-period outcome, so the
            // caller stops its own handling.
            return true;
        }
        return false;
    }
    
    /**
     * Performs the same acceptance and period evaluation as checkTheActivationCode, but a valid
     * period is kept: status 8, trialDays equal to the period, stored under "q9trial_date". An
     * unaccepted code changes nothing and returns silently.
     */
    private final void checkTheTrialCode(SharedPreferences.Editor edit)
    {
    	if (CodeUtil.serialType(this.activationCode) == 1
                && (checkChecksum(this.activationCode.toCharArray()) ||
                isValidCode( this.activationCode)))
        {
           this.licenseKey = CodeUtil.deriveKey(this.activationCode, this.userId);
           short trialDays_ = -1;
           if( CodeUtil.compareCodes(this.licenseKey, this.trialCode) == 0 )
           {
               trialDays_ = CodeUtil.periodDays(this.trialCode);
           }
           if (trialDays_ > 0  && trialDays_ <= 30)
           {
               this.status = 8;
               this.trialDays = trialDays_;
               edit.putInt("q9trial_date", this.trialDays);
               edit.putInt("isReg", -1);
               edit.commit();
           } else
           {
               this.trialDays = -101;
           }
           if (this.preferences.getInt("q9trial_date", 30) != this.trialDays)
           {
               edit.putInt("q9trial_date", this.trialDays);
               edit.putInt("isReg", -1);
               edit.commit();
           }
           if (this.trialDays == -101)
           {
               this.status = 3;
               if (this.preferences.getInt("q9trial_date", 30) != -100)
               {
                   edit.putInt("q9trial_date", -101);
                   edit.putInt("isReg", -1);
                   edit.commit();
               }
           }else if(this.trialDays>0){
               this.status = 8;
               edit.putInt("q9trial_date", this.trialDays);
               edit.putInt("isReg", -1);
               edit.commit();
           }
       }
    }
    /**
     * Performs the primary query and, depending on whether it gave no answer, a 16-character code
     * or a rejection, stops, compares keys, queries the secondary server or evaluates the
     * activation code locally.
     */
    @Override
    public final void run() {

        SharedPreferences.Editor edit = preferences.edit();
        // Written before any network work, so it is recorded even when the URL is malformed or
        // every query fails.
        edit.putInt("freshInstall", 1);
        edit.commit();

        final String r1String = resources.getString(R.string.r1);

        String Q9version = Build.VERSION.RELEASE;

        // Build.MODEL may be null; the empty fallback keeps the URL builder from appending the
        // text "null".
        String device = "";
        if (Build.MODEL != null) {
            device = Build.MODEL;
        }
        try {
            // Encoding makes spaces and other reserved characters in the model and OS release
            // valid inside the query string.
            device = URLEncoder.encode(device, "UTF-8");
            Q9version = URLEncoder.encode(Q9version, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this handler is not reached
            // in practice.
            e.printStackTrace();
        }
        // Primary query, identified by serialNumber; strUrl_new below differs only in carrying
        // altSerialNumber.
        String strUrl = new StringBuilder().append(r1String).append("?serialnumber=")
                .append(this.serialNumber).append("&userid=").append(this.userId)
                .append("&email=verify@vendor.example&name=QCode").append(resources.getString(R.string.q9version))
                .append(",").append(device).append(",OS").append(Q9version).append("&qcodeAndriod=true&lang=b5").toString();
        

        String strUrl_new = new StringBuilder().append(r1String).append("?serialnumber=")
                .append(this.altSerialNumber).append("&userid=").append(this.userId)
                .append("&email=verify@vendor.example&name=QCode").append(resources.getString(R.string.q9version))
                .append(",").append(device).append(",OS").append(Q9version).append("&qcodeAndriod=true&lang=b5").toString();

        URL url = null;
        try {
            url = new URL(strUrl);
        } catch (MalformedURLException e) {
        }
        // A malformed base URL ends verification with only the freshInstall flag written.
        if (url == null) {
            return;
        }

        // "1" means no usable answer, "" a known rejection, 16 characters a returned code.
        String result = "1";
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connection phase is bounded, at 5 seconds.
            conn.setConnectTimeout(5000);
            BufferedReader br = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            int lineno = 0;
            // HttpURLConnection.getInputStream throws IOException for error statuses, which skips
            // to the catch below and leaves result as "1".
            int code = conn.getResponseCode();
            String response = "";
            // Reads at most ten lines and prefixes each one with a newline, so an empty body
            // leaves lineno at 0 and result at "1".
            while (lineno < valueTen) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                lineno++;
                response = response + "\n" + line;
            }
            br.close();
            conn.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                result = "1";
            } else if (lineno > 0) {
                // Markers are checked in the order r4, r5, r7, r3, r6 and the first match decides;
                // r7 is the only one that can produce a code, and the others mean rejection.
                if (-1 != response.indexOf(resources.getString(R.string.r4))) {
                    result = "";
                } else if (-1 != response.indexOf(resources.getString(R.string.r5))) {
                    result = "";
                } else if (-1 != response.indexOf(resources.getString(R.string.r7))) {
                    int index = response.indexOf(resources.getString(R.string.r15));
                    int countIndex = response.indexOf("&count=");
                    // A code is taken only when exactly 16 characters lie between the end of the
                    // r15 marker and "&count=". For example, if the marker ends at index 40,
                    // "&count=" must start at index 56.
                    if (index != -1 && countIndex - index - resources.getString(R.string.r15).length() == valueSixteen) {
                        result = response.substring(index
                                + resources.getString(R.string.r15).length(),
                                index
                                        + resources.getString(R.string.r15).length()
                                        + valueSixteen);
                    } else {
                        result = "";
                    }
                } else if (-1 != response.indexOf(resources.getString(R.string.r3))) {
                    result = "";
                } else if (-1 != response.indexOf(resources.getString(R.string.r6))) {
                    result = "";
                } else {
                    result = "1";
                }
            } else {
                result = "1";
            }
        } catch (IOException e) {
        }

        // "1" means the server could not be reached or gave no recognised answer; run() stops
        // without changing status or trialDays.
        if (result.length() == 1) {
            return;
        }

        // A 16-character code means the server answered with a key; "chedtdy" is set to 2 before
        // the comparison.
        if (result.length() == valueSixteen) {
            edit.putInt("chedtdy", 2);
            edit.commit();
            // The server's code matches the expected key, so nothing more is recorded and status
            // stays 0.
            if (CodeUtil.compareCodes(this.licenseKey, result) == 0) {
                return;
            }
            if (this.useSecondaryServer) {
                URL url_new = null;
                try {
                    url_new = new URL(strUrl_new);
                } catch (MalformedURLException e) {
                }
                // The secondary reply is parsed with the same marker rules; its lines are appended
                // to result, which still holds the primary code, and the markers are searched in
                // that combined text.
                if (url_new != null) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) url_new
                                .openConnection();
                        conn.setConnectTimeout(5000);
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(conn
                                        .getInputStream()));
                        int code = conn.getResponseCode();
                        int lineno = 0;
                        while (lineno < valueTen) {
                            String line = br.readLine();
                            if (line == null) {
                                break;
                            }
                            lineno++;
                            result = result + "\n" + line;
                        }
                        br.close();
                        conn.disconnect();
                        if (code != HttpURLConnection.HTTP_OK) {
                            result = "1";
                        } else if (lineno > 0) {
                            if (-1 != result.indexOf(resources
                                    .getString(R.string.r4))) {
                                result = "";
                            } else if (-1 != result
                                    .indexOf(resources
                                            .getString(R.string.r5))) {
                                result = "";
                            } else if (-1 != result
                                    .indexOf(resources
                                            .getString(R.string.r7))) {
                                int index = result
                                        .indexOf(resources
                                                .getString(R.string.r15));
                                int countIndex = result
                                        .indexOf("&count=");
                                if (index != -1
                                        && countIndex
                                                - index
                                                - resources
                                                        .getString(R.string.r15)
                                                        .length() == valueSixteen) {
                                    result = result
                                            .substring(
                                                    index
                                                            + resources
                                                                    .getString(R.string.r15)
                                                                    .length(),
                                                    index
                                                            + resources
                                                                    .getString(R.string.r15)
                                                                    .length()
                                                            + valueSixteen);
                                } else {
                                    result = "";
                                }
                            } else if (-1 != result
                                    .indexOf(resources
                                            .getString(R.string.r3))) {
                                result = "";
                            } else if (-1 != result
                                    .indexOf(resources
                                            .getString(R.string.r6))) {
                                result = "";
                            } else {
                                result = "1";
                            }
                        } else {
                            result = "1";
                        }
                    } catch (IOException e) {
                        // Any I/O failure of the secondary query counts as no answer. Since "1" is
                        // non-empty, the check further down then records a rejection.
                        result = "1";
                    }

                    if (result.length() != 1) {
                        // An empty result here is the secondary server's rejection: status 4, with
                        // -100 written to the trial date and trialing keys.
                        if (result.length() != valueSixteen) {
                            trialDays = -100;
                            this.status = 4;
                            edit.putInt("q9trial_date", -100);
                            edit.putInt("isReg", -1);
                            edit.putInt("q9_trialing", -100);
                            edit.commit();
                            return;
                        }
                        edit.putInt("chedtdy", 2);
                        edit.commit();
                        // The expected key follows altSerialNumber's type: type 0 derives it with
                        // the user id, type 1 uses fallbackKey, and any other type keeps the
                        // previous licenseKey.
                        if (CodeUtil.serialType(this.altSerialNumber) == 0) {
                            this.licenseKey = CodeUtil.deriveKey(this.altSerialNumber, this.userId);
                        } else if (CodeUtil.serialType(this.altSerialNumber) == 1) {
                            this.licenseKey = this.fallbackKey;
                        }
                        // A secondary code matching the expected key ends verification with status
                        // unchanged.
                        if (CodeUtil.compareCodes(this.licenseKey, result) == 0) {
                            return;
                        }
                        if (!this.allowTrial) {
                            trialDays = -100;
                            this.status = 4;
                            trialDays = -100;
                            edit.putInt("q9trial_date", -100);
                            edit.putInt("isReg", -1);
                            edit.putInt("q9_trialing", -100);
                            edit.commit();
                            return;
                        }
                        // An accepted activation code settles the outcome inside
                        // checkTheActivationCode.
                        if (checkTheActivationCode(edit)) {
                            return;
                        }
                        // Records "q9_trialing" as 1 through a fresh editor when the server's
                        // reply equals the activation code, ignoring case.
                        if (result.equalsIgnoreCase(this.activationCode)) {
                            edit = preferences.edit();
                            edit.putInt("q9_trialing", 1);
                            edit.commit();
                        }
                    }
                }
            }
            // An empty result means a rejection, which leads to the trial-code check when trials
            // are allowed. With the secondary server disabled, a mismatched 16-character code is
            // non-empty and takes the else branch.
            if (result.isEmpty()) {
                if (this.allowTrial) {
                    checkTheTrialCode(edit);
                } else {
                    trialDays = -100;
                    this.status = 4;
                    trialDays = -100;
                    edit.putInt("q9trial_date", -100);
                    edit.putInt("isReg", -1);
                    edit.putInt("q9_trialing", -100);
                    edit.commit();
                }
            } else {
                // Any non-empty result reaching here, such as a mismatched code or "1" after a
                // failed secondary query, is recorded as rejected with status 4.
                trialDays = -100;
                this.status = 4;
                trialDays = -100;
                edit.putInt("q9trial_date", -100);
                edit.putInt("isReg", -1);
                edit.putInt("q9_trialing", -100);
                edit.commit();
            }
        } else if (this.useSecondaryServer) {
            URL url_new = null;
            try {
                url_new = new URL(strUrl_new);
            } catch (MalformedURLException e) {
            }
            if (url_new != null) {
                // Holds the secondary verdict separately, using the same encoding: "1" for no
                // answer, "" for rejection, or a code.
                String result_new = "1";
                try {
                    HttpURLConnection conn = (HttpURLConnection) url_new
                            .openConnection();
                    conn.setConnectTimeout(5000);
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn
                                    .getInputStream()));
                    int code = conn.getResponseCode();
                    int lineno = 0;
                    while (lineno < valueTen) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        lineno++;
                        result = result + "\n" + line;
                    }
                    br.close();
                    conn.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        result_new = "1";
                    } else if (lineno > 0) {
                        if (-1 != result.indexOf(resources.getString(R.string.r4))) {
                            result_new = "";
                        } else if (-1 != result.indexOf(resources.getString(R.string.r5))) {
                            result_new = "";
                        } else if (-1 != result.indexOf(resources.getString(R.string.r7))) {
                            int index = result.indexOf(resources.getString(R.string.r15));
                            // Unlike the primary parsing, this takes the 16 characters after the
                            // r15 marker without checking the position of "&count=".
                            if (index != -1) {
                                result_new = result.substring(index
                                        + resources.getString(R.string.r15).length(),
                                        index
                                                + resources.getString(R.string.r15).length()
                                                + valueSixteen);
                            } else {
                                result_new = "";
                            }
                        } else if (-1 != result.indexOf(resources.getString(R.string.r3))) {
                            result_new = "";
                        } else if (-1 != result.indexOf(resources.getString(R.string.r6))) {
                            result_new = "";
                        } else {
                            result_new = "1";
                        }
                    } else {
                        result_new = "1";
                    }
                } catch (IOException e) {
                }

                // No usable secondary answer leaves status at 0 and nothing further written.
                if (result_new.length() != 1) {
                    if (result_new.length() == valueSixteen) {
                        edit.putInt("chedtdy", 2);
                        edit.commit();
                        // The expected key is chosen from altSerialNumber's type in the same way
                        // as in the mismatch path above.
                        if (CodeUtil.serialType(this.altSerialNumber) == 0) {
                            this.licenseKey = CodeUtil.deriveKey(this.altSerialNumber, this.userId);
                        } else if (CodeUtil.serialType(this.altSerialNumber) == 1) {
                            this.licenseKey = this.fallbackKey;
                        }
                        // A matching code ends verification with status unchanged; otherwise
                        // allowTrial decides between evaluating the activation code and rejecting.
                        if (CodeUtil.compareCodes(this.licenseKey, result_new) != 0) {
                            if (this.allowTrial) {
                                // "q9_trialing" is set only when the activation code was not
                                // accepted and also equals the server's code, ignoring case.
                                if (!checkTheActivationCode(edit)
                                        && result_new.equalsIgnoreCase(this.activationCode)) {
                                    SharedPreferences.Editor edit_new = preferences.edit();
                                    edit_new.putInt("q9_trialing", 1);
                                    edit_new.commit();
                                }
                            } else {
                                this.status = 4;
                                this.trialDays = -100;
                                edit.putInt("q9trial_date", -100);
                                edit.putInt("isReg", -1);
                                edit.putInt("q9_trialing", -100);
                                edit.commit();
                            }
                        }
                    } else if (this.allowTrial) {
                        if (!checkTheActivationCode(edit)
                                && result_new.equalsIgnoreCase(this.activationCode)) {
                            SharedPreferences.Editor edit_new = preferences.edit();
                            edit_new.putInt("q9_trialing", 1);
                            edit_new.commit();
                        }
                    } else {
                        // Rejection with no trial allowance: status 4, with -100 written to the
                        // trial date and trialing keys.
                        this.status = 4;
                        this.trialDays = -100;
                        edit.putInt("q9trial_date", -100);
                        edit.putInt("isReg", -1);
                        edit.putInt("q9_trialing", -100);
                        edit.commit();
                    }
                }
            }
        } else if (this.allowTrial) {
            if (CodeUtil.serialType(this.activationCode) == 1
                    && (checkChecksum(this.activationCode
                            .toCharArray()) ||
                            isValidCode(this.activationCode))) {
                
                this.licenseKey = CodeUtil.deriveKey(
                        this.activationCode, this.userId);
                short trialDays_ = -1;
                if( CodeUtil.compareCodes(this.licenseKey, this.trialCode) == 0 )
                {
                    trialDays_ = CodeUtil.periodDays(this.trialCode);
                }
                // Only periods of 1 to 30 days count; anything else, including the -1 sentinel,
                // becomes -101.
                if(trialDays_> 0  && trialDays_  <= 30){
                    this.trialDays = trialDays_;
                }else
                {
                    this.trialDays = -101;
                }
                if (preferences.getInt("q9trial_date", 30) != this.trialDays) {
                    edit.putInt("q9trial_date", this.trialDays);
                    edit.putInt("isReg", -1);
                    edit.commit();
                }
                // -101 gives status 3 and leaves a stored -100 untouched. A valid period ends as
                // status 1 with -101 stored, matching checkTheActivationCode.
                if (this.trialDays == -101) {
                    this.status = 3;
                    if (preferences.getInt("q9trial_date", 30) != -100) {
                        edit.putInt("q9trial_date", -101);
                        edit.putInt("isReg", -1);
                        edit.commit();
                    }
                }else {
                    edit.putInt("q9trial_date", -101);
                    edit.putInt("isReg", -1);
                    edit.commit();
                    this.status = 1;
                    this.trialDays = -101;
                }
            } else if (result.equalsIgnoreCase(this.activationCode)) {
                SharedPreferences.Editor edit_new = preferences.edit();
                edit_new.putInt("q9_trialing", 1);
                edit_new.commit();
            }
        } else {
            trialDays = -100;
            this.status = 4;
            trialDays = -100;
            edit.putInt("q9trial_date", -100);
            edit.putInt("isReg", -1);
            edit.putInt("q9_trialing", -100);
            edit.commit();
        }

    }

}
