package com.q9.qcodeinputmethod;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin2.KeyActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class QCodeInputMethod extends InputMethodService 
implements KeyActionListener, InputCallback, keyboardPrimary.DataSource,
KeyboardView.OnKeyboardActionListener
{
    private static int currentMode = -100;
    
    private KeyboardSwitcher suggestionListener;
    private String wordSeparators;
    private LatinKeyboardView keyboardView;
    private CandidateView candidateView;
    private CompletionInfo[] candidateInfos;
    private StringBuilder composingBuffer = new StringBuilder();
    private Suggestions composer2;
    private char[] filterChars;
    private boolean useAltLayout = false;
    public String modePrefKey = null;
    public String pendingInput = null;
    public String layoutPrefKey = null;
    private long cutoffMillis;
    public String promptText1 = null;
    public String promptText2 = null;
    public String promptText3 = null;
    public String promptText4 = null;
    public String promptText5 = null;
    public String promptText7 = null;
    public String promptText8 = null;
    private ShiftState composer = new ShiftState();
    public Keyboard2 symbolsKeyboard;
    public Keyboard2 symbolsShiftKeyboard;
    public Keyboard2 currentKeyboard;
    public Keyboard2 qwertyKeyboard;
    public Keyboard2 qcodeKeyboard;
    public String composingText = null;
    public String promptText11 = null;
    public String deviceSerial = null;
    public String converted = null;
    public String infoText;
    private boolean capitalizeCandidate;
    private CharSequence lastCommittedText;
    private SuggestionGenerator predictor;
    private BroadcastReceiver inputReceiver;
    private AlertDialog dialog;
    private keyboardPrimary.WordCache suggestionSource;
    private int registrationCode;
    private String deviceIdSource;
    private String deviceId;
    private String currentText;
    private int keyboardMode;
    private boolean modeSaved;
    private boolean completionsEnabled;
    private boolean inputActive = false;
    private int themeIndex;
    private boolean convertEnabled;
    private boolean phraseMode;
    private static final int[] layoutIds;
    static 
    {
        layoutIds = (new int[]{
            R.layout.input, R.layout.input_gingerbread
        });
    }
    // Indexed by (c - 0x4E00); a zero entry marks a CJK character that counts as a code character
    final char charTable2[];
    
    @Override
    public final void onKeyboardCancel() {}
    
    @Override
    public final void handleKey(int primaryCode, int[] keyCodes, int x, int y)
    {
    	onKey(primaryCode, keyCodes);
    }
    
    final void saveWord(String word)
    {
    	if (!suggestionListener.hasWord(word)) {
            suggestionListener.addWord(word, 250);
        }
    }
    
    @Override
    public final void writeDynamicData(byte dynaData[])
    {
    	if (dynaData == null) return;
        FileOutputStream fos = null;
		try {
			String folderPath = "/sdcard/qcode/";
			File outDir1 = new File(folderPath);
			if (!outDir1.exists()) outDir1.mkdir();
	        fos = new FileOutputStream(String.valueOf(folderPath)+"dyna.bin");
			fos.write(dynaData);
		} catch (Exception e) {
			e.printStackTrace();
        } finally {
            try {
            	if (fos != null) fos.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

    }
    
    @Override
    public final boolean isCodeChar(char c)
    {
        if (c <= '\u9FFF' && c >= '\u4E00')
            return charTable2[c - 19968] == 0;
        for (int i : symbolCodes)
        {
            if (c == i) return true;
        }
        return false;
    }

    @Override
    public final byte[] readDictionary(int dictNo)
    {
        InputStream is = null;
        if (!useAltLayout)
        {
            switch(dictNo)
            {
	            case 0:
	            	is = getResources().openRawResource(R.raw.smcanutc);
	                break;
	            case 1:
	                is = getResources().openRawResource(R.raw.smzhuyinutc);
	                break;
            }
        }
        else{
        	is = getResources().openRawResource(R.raw.smpth_ugb);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try
        {
            while ((len = is.read(buf)) >= 0) 
                baos.write(buf, 0, len);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        return baos.toByteArray();
    }

    public final void pickSuggestion(int index)
    {
        if (keyboardView.getActiveKeyboard() == qcodeKeyboard)
        {
            int state = getRegistrationState();
            if (state != -1 && state != -100)
            {
                if (state < -1)
                {
                    composer2.resetInput();
                    composer2.resetCandidates();
                    suggestionSource.clear();
                    InputConnection ic = getCurrentInputConnection();
                    ic.setComposingText("", 1);
                    ic.finishComposingText();
                    if (candidateView != null)
                    {
                        setCandidatesViewShown(true);
                        List list = new ArrayList();
                        list.add(registrationCode == -10 ? "\u5feb\u78bc: \u8a66\u7528\u671f\u5df1\u904e"
                                : "\u5feb\u78bc:\u6b64\u7248\u672c\u672a\u8a3b\u518a(" + registrationCode + deviceIdSource + ")");
                        showCandidates(list, false);
                    }
                }
                else
                {
                    Vector words = suggestionSource.getWords();
                    if (currentMode == 3 || words != null || !composer2.getCandidates().isEmpty())
                    {
                        boolean found;
                        String str;
                        if (words != null && composer2.getInputLength() == 0)
                        {
                            if (words.size() > index - 1)
                            {
                                str = (String) words.elementAt(index - 1);
                                found = true;
                            }
                            else
                            {
                                found = false;
                                str = null;
                            }
                        }
                        else if (composer2.getCandidates().size() > index - 1)
                        {
                            str = (String) composer2.getCandidates().elementAt(index - 1);
                            found = true;
                        }
                        else
                        {
                            found = false;
                            str = null;
                        }
                        if (!found)
                        {
                            composer2.resetInput();
                            composer2.resetCandidates();
                            suggestionSource.clear();
                            InputConnection ic = getCurrentInputConnection();
                            ic.setComposingText("", 1);
                            ic.finishComposingText();
                            if (candidateView != null)
                            {
                                setCandidatesViewShown(true);
                                showCandidates(new ArrayList(), false);
                            }
                        }
                        else
                        {
                            if (!phraseMode)
                            {
                                if (convertEnabled)
                                    str = convertChars(str, useAltLayout ? 1 : 0);
                                for (int i = 0; i < str.length(); i++)
                                    typeChar(str.charAt(i));
                                composer2.selectCandidate(index - 97 / currentMode);
                                Vector next = suggestionSource.getWords();
                                if (next != null)
                                {
                                    List list = new ArrayList();
                                    for (int i = 0; i < next.size(); i++)
                                        list.add((String) next.elementAt(i - currentMode + 97));
                                    showCandidates(list, false);
                                    setCandidatesViewShown(true);
                                    return;
                                }
                                showCandidates(null, false);
                                return;
                            }
                            if (composer2.selectPhrase(index - 1))
                            {
                                Vector next = composer2.getCandidates();
                                if (next != null)
                                {
                                    List list = new ArrayList();
                                    for (int i = 0; i < next.size(); i++)
                                        list.add((String) next.elementAt(i));
                                    showCandidates(list, false);
                                    setCandidatesViewShown(true);
                                }
                            }
                            else
                            {
                                showCandidates(new ArrayList(), false);
                                setCandidatesViewShown(true);
                            }
                            phraseMode = false;
                            composer2.resetInput();
                            InputConnection ic = getCurrentInputConnection();
                            ic.setComposingText("", 1);
                            ic.finishComposingText();
                            qcodeKeyboard.setPhraseMode(phraseMode);
                            keyboardView.setActiveKeyboard(qcodeKeyboard);
                        }
                    }
                }
            }
        }
        else if (completionsEnabled && candidateInfos != null && index >= 0 && index < candidateInfos.length)
        {
            CompletionInfo ci = candidateInfos[index];
            getCurrentInputConnection().commitCompletion(ci);
            if (candidateView != null)
                candidateView.clear();
            updateShiftState(getCurrentInputEditorInfo());
        }
        else if (composingBuffer.length() > 0)
        {
            if (capitalizeCandidate && index > 0)
            {
                List list = predictor.getSuggestions(keyboardView, composer);
                CharSequence word = (CharSequence) list.get(index - 1);
                StringBuilder sb = new StringBuilder();
                if (composer.isShifted())
                {
                    if (composer.isAllCaps())
                    {
                        for (int i = 0; i < word.length(); i++)
                            sb.append(Character.toUpperCase(word.charAt(i)));
                    }
                    else
                    {
                        sb.append(Character.toUpperCase(word.charAt(0)));
                        for (int i = 1; i < word.length(); i++)
                            sb.append(word.charAt(i));
                    }
                }
                else
                {
                    sb = new StringBuilder((CharSequence) list.get(index - 1));
                }
                lastCommittedText = sb;
            }
            commitTyped(getCurrentInputConnection());
            sendKeyChar(' ');
            updateShiftState(getCurrentInputEditorInfo());
        }
    }

    @Override
    public final byte[] readMainDictionary()
    {
    	InputStream is = null;
        is = getResources().openRawResource(R.raw.qcmainb5_hkg_cap_sort_ut);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try { 
        while ((len = is.read(buf)) >= 0) baos.write(buf, 0, len); 
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }
    
    @Override
    public final Vector loadDynamicWords()
    {
    	FileInputStream fis = null;
    	String path = "/sdcard/qcode/dyna.bin";
    	File f = new File(path);
		byte buf1[] = null;
    	if (f.exists()) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte buf[]=new byte[1024];
		try {
    		fis = new FileInputStream(path);
        int len=fis.read(buf);
        while(len>=0){
            baos.write(buf,0,len);
            len=fis.read(buf);
        }
		} catch (Exception e){
			return new java.util.Vector();
		} finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
    	}
    	buf1 = baos.toByteArray();
    	}
        if (buf1 != null)
        {
            Vector v = new Vector();
            String str = "";
            // UTF-16LE text; the CR LF byte pair reads as the char 0x0A0D
            for (int i = 0; i + 1 < buf1.length; i += 2)
            {
                char c = (char)((buf1[i] & 0xff) + ((buf1[i + 1] & 0xff) << 8));
                if (c == '\u0a0d') 
                {
                	v.addElement(str);
                	str = "";
                }
                else
                	str = new StringBuilder(String.valueOf(str)).append(c)
                                .toString();
            }
            if (!str.equals("")) 
                v.addElement(str);
            return v;
        } else {
            return new java.util.Vector();
        }
    }

    public final int getLearnCount()
    {
        return keyboardMode;
    }

    @Override
    public final byte[] readAssociationData()
    {
        InputStream is = getResources().openRawResource(useAltLayout ? R.raw.ugbaso1910 : R.raw.ub5_aso_no_code2_bin);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try
        {
            while ((len = is.read(buf)) >= 0) 
                baos.write(buf, 0, len);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }
    
    @Override
    public final Vector loadPhrases()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        InputStream is = getResources().openRawResource(R.raw.phrase);
        try
        {
            for (int len = is.read(buf); len >= 0; len = is.read(buf))
                baos.write(buf, 0, len);

        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            System.err.println((new StringBuilder("Error Reading phrase.txt : ")).append(e).toString());
            return new Vector();
        }
        buf = baos.toByteArray();
        Vector v = new Vector();
        String str = "";
        // Skips the byte order mark; the CR LF byte pair reads as the char 0x0A0D
        for (int i = 2; i + 1 < buf.length; i += 2)
        {
            char c = (char)((buf[i] & 0xff) + ((buf[i + 1] & 0xff) << 8));
            if (c == '\u0a0d')
            {
                v.addElement(str);
                str = "";
            }
            else
            	str = new StringBuilder(String.valueOf(str)).append(c).toString();
        }
        if (!str.equals("")) 
            v.addElement(str);
        return v;
    }

    public final char[] getFilterTable()
    {
        return filterChars;
    }

    @Override
    public void hideWindow()
    {
        if ((dialog != null) && (dialog.isShowing()))
        {
            dialog.dismiss();
            dialog = null;
        }
        super.hideWindow();
    }

    public final int getKeyHeight()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        android.view.Display d = ((WindowManager)super.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        int orientation = d.getOrientation();
        int keyHeight;
        if ((orientation != 1) && (orientation != 3))
        	if (width > height)
                keyHeight = height / 10 + prefs.getInt("q9_keyheight_p_107", 0);
            else
            	keyHeight = width / 7 + prefs.getInt("q9_keyheight_p_107", 0);
        else
        	if (width > height)
            	keyHeight = height / 8 + prefs.getInt("q9_keyheight_p_107", 0);
            else
            	keyHeight = height / 14 + prefs.getInt("q9_keyheight_p_107", 0);
        return keyHeight;
    }

    protected final int getCandidateWidth()
    {
        int candidateWidth = 0;
        if(this.currentKeyboard != null) {
        int engWidth = this.currentKeyboard.getKeys().get(1).width;
        if(engWidth*0.5 > getKeyHeight()) {
			candidateWidth = (int)(getKeyHeight()*0.7);
		} else {
			candidateWidth = (int)(getKeyHeight()*0.5);
			if(candidateWidth > engWidth*0.7)
			candidateWidth = (int)(getKeyHeight()*0.45*getResources().getDisplayMetrics().scaledDensity);
			if(candidateWidth > engWidth*0.7)
			candidateWidth = (int)(engWidth*0.7);
		}
        }
        return candidateWidth;
    }
    
    protected final int getEngKeySize()
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int engWidth = this.currentKeyboard.getKeys().get(1).width;
        int engKeySize = (int)(getKeyHeight()*0.45);
        if(engKeySize > engWidth*0.7)
        engKeySize = (int)(getKeyHeight()*0.45*getResources().getDisplayMetrics().scaledDensity);
        if(engKeySize > engWidth*0.7)
        	engKeySize = (int)(engWidth*0.7);
        return engKeySize + prefs.getInt("q9_engkeysize_107", getResources().getDimensionPixelSize(R.dimen.key_eng_size_107));

    }
    
    @Override
    public void onCreate()
    {
    	int step = 0;
    	try{
        super.onCreate();
        step = 1;
        wordSeparators = getResources().getString(R.string.word_separators);
        step = 2;
       	TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        step = 3;
        this.deviceId = telephonyManager.getDeviceId();
        deviceIdSource = "i";
        WifiManager wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        this.currentText = wifiInfo.getMacAddress();
        step = 4;
        if (this.currentText != null) {
        this.currentText = this.currentText.replace(":", "");
        }
        step = 5;
        if(this.deviceId != null) {
        while (this.deviceId.length() < 16) {
            this.deviceId += "0";
        }
        }
        step = 6;
        if(this.currentText != null) {
        while (this.currentText.length() < 16) {
            this.currentText += "0";
        }
        }
        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        step = 7;
        this.promptText1 = getResources().getString(R.string.p3);
        step = 8;
        this.promptText2 = getResources().getString(R.string.p8);
        step = 9;
        this.promptText3 = getResources().getString(R.string.p2);
        step = 10;
        this.promptText4 = getResources().getString(R.string.p4);
        step = 11;
        this.modePrefKey = getResources().getString(R.string.p7);
        step = 12;
        this.promptText5 = getResources().getString(R.string.p15);
        step = 13;
        this.layoutPrefKey = getResources().getString(R.string.p9);
        step = 14;
        this.promptText7 = getResources().getString(R.string.p11);
        step = 15;
        this.promptText8 = getResources().getString(R.string.p14);
        step = 16;
        this.pendingInput = getResources().getString(R.string.p6);
        step = 17;
        this.composingText = getResources().getString(R.string.p12);
        step = 18;
        this.promptText11 = getResources().getString(R.string.p19);
        step = 19;
        this.deviceSerial = getResources().getString(R.string.p18);
        step = 20;
        this.converted = getResources().getString(R.string.p20);
    	IntentFilter inputFilter = new IntentFilter("android.media.RINGER_MODE_CHANGED");
    	step = 21;
        this.registerReceiver(this.inputReceiver, inputFilter);
        step = 22;
    	checkRegistration2();
    	} catch (Exception ex) {
    		ex.printStackTrace();
            CodeUtil.logError("oC:"+step+"\n\n"+ex.toString()+"\n\n");
            throw new RuntimeException(ex);
    	}
    }

    @Override
    public View onCreateCandidatesView()
    {
        candidateView = new CandidateView(this);
        candidateView.setInputService(this);
        candidateView.setTheme(themeIndex);
        setCandidatesViewShown(false);
        return candidateView;
    }

    @Override
    public View onCreateInputView()
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input, null);
        char c = prefs.getString("q9_theme_select", "0").charAt(0);
        themeIndex = c - 48;
        keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(layoutIds[themeIndex], null);
        keyboardView.setLayoutMode(themeIndex);
        keyboardView.setActiveKeyboard(qwertyKeyboard);
        keyboardView.setInputMethod(this);
        keyboardView.setKeyboardMode(1);
        keyboardView.setKeyActionListener((KeyActionListener) this);
        setupKeyboard();
        return keyboardView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(inputReceiver);
        if (composer2 != null) 
            composer2.release();
        if (modeSaved)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if(prefs.getInt(modePrefKey, -1) != keyboardMode) {
            android.content.SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(modePrefKey, keyboardMode);
            edit.commit();
            }
        }
    }

    @Override
    public void onDisplayCompletions(CompletionInfo candidates[])
    {
        if (!completionsEnabled) return;
        candidateInfos = candidates;
        if (candidates != null)
        {
            List list = new ArrayList();
            int n = candidates != null ? candidates.length : 0;
            for (int i = 0; i < n; i++)
            {
                CompletionInfo ci = candidates[i];
                if (ci == null) continue;
                list.add(ci.getText().toString());
            }

            showCandidates(list, true);
            return;
        } else
        {
            showCandidates(null, false);
            return;
        }
    }

    @Override
    public boolean onEvaluateFullscreenMode()
    {
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        return displayHeight > getResources().getDimension(R.dimen.max_height_for_fullscreen) ? false : super.onEvaluateFullscreenMode();
    }

    @Override
    public boolean onEvaluateInputViewShown()
    {
        boolean shown = false;
        Configuration configuration = getResources().getConfiguration();
        if (configuration.keyboard != 1 && configuration.hardKeyboardHidden == 1 && inputActive)
        {
            inputActive = false;
        }
        else
        {
            inputActive = false;
            shown = true;
        }
        return shown;
    }

    @Override
    public void onFinishInput()
    {
        super.onFinishInput();
        composingBuffer.setLength(0);
        resetComposing();
        setCandidatesViewShown(false);
        currentKeyboard = qwertyKeyboard;
        if (keyboardView != null)
        {
            keyboardView.resetView();
            keyboardView.setKeyboardMode(1);
        }
    }

}
