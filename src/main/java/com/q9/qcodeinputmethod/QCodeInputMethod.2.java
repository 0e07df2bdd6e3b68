package com.q9.qcodeinputmethod;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin2.au;
import com.q9.qcodeinputmethod.pref.Q9SettingPref;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class QCodeInputMethod extends InputMethodService implements
		keyboardPrimary.DataSource, KeyboardView.OnKeyboardActionListener,
		au, InputCallback {
	private LatinKeyboardView keyboardView;
	private CandidateView candidateView;

	private static final int[] layoutIds = new int[] {
				R.layout.input,
				R.layout.input_gingerbread,
		};
    public KeyboardHolder phoneKeyboard;
    public KeyboardHolder symbolsKeyboard;
    public KeyboardHolder qwertyKeyboard;
    public KeyboardHolder symbolsShiftKeyboard;
    public KeyboardHolder qcodeKeyboard;
    
	public String layoutPrefKey;
	public String modePrefKey;
	private KeyBase composer2;
	private SuggestionEngine predictor;
	private StringBuilder composingBuffer = new StringBuilder();
	private int predictionLevel = 2;
	private ComposingWord composer = new ComposingWord();
	private CharSequence lastCommittedText;

	private boolean chineseMode;
	private boolean compactLayout;
	private boolean completionsEnabled;
	private boolean capitalizeCandidate;
	private boolean silentMode;
	private boolean vibrateOnPress;
	private boolean soundOnPress;
	private boolean keyPreview;
	private boolean capsLocked;
	private boolean capsLocked2;
	private int keyboardMode;
	private int themeIndex;

	private AlertDialog dialog;

	private long cutoffMillis;

	boolean inputStarted = false;
	private AudioManager audioManager;

	private final char[] secondaryKeyMap;

	private int keyboardWidth = 100;

	public String promptText2;
	public String promptText3;
	public String promptText4;
	public String promptText5;
	public String promptText7;
	public String promptText8;

	public String pendingInput;
	public String composingText;
	public String promptText11;

	public String compactPrefKey;
	public String convertedKey;

	public String deviceSerial;

	private String wordSeparators;

	private int maxCandidates;

	private static int currentMode = -100;

	private int keyboardHeight;
	private int baseHeight;

	private static byte[] firstKeyTable;
	private static byte[] secondKeyTable;

	private int miniVerticalPortrait;
	private int miniVerticalLandscape;
	private int miniHorizontalPortrait;
	private int miniHorizontalLandscape;

	private int normalHeight;

	private int miniHAdjust;

	private int miniKeySize;

	public KeyboardHolder currentKeyboard;


	// Maps each CJK character through the selected conversion table; other characters are kept.
    private static String convertChinese(String s, int i) {
    	byte[] b;
    	
    	StringBuilder sb = new StringBuilder();
    	int len = s.length();
    	char ch;

    	if (i == 0) {
    		b = firstKeyTable;
    	} else {
    		b = secondKeyTable;
    	}
    	for (int i1 = 0; i1 < len; ++i1) {
    		ch = s.charAt(i1);
    		char c = ch;
    		char c1;

    		if (c >= 0x4e00 && c <= 0x9fff) {
    			int i2 = c & 0xff;
    			int j2 = c >> 8 & 0xff;

    			int index = (j2 - 78) * 256 + i2;
    			if (index * 2 + 1 >= b.length || currentMode <= 2) {
    				c1 = (char) 0;
    			} else {
    				int k2 = (b[index * 2] & 0xff) << 8;
    				int l2 = b[index * 2 + 1] & 0xff;

    				c1 = (char) (k2 + l2);
    			}

    			if (c1 != 0) {
    				ch = c1;
    			}
    		}
    		sb.append(ch);
    	}

    	return sb.toString();
    }


    private void updateShiftKeyState(EditorInfo editorinfo) {
        if (editorinfo != null && keyboardView != null && qwertyKeyboard == keyboardView.getCurrentKeyboard()) {
            EditorInfo editorinfo1 = getCurrentInputEditorInfo();
            int i = editorinfo1 == null ? 0 : (editorinfo1.inputType == 0 ? 0 : getCurrentInputConnection().getCursorCapsMode(editorinfo.inputType));
            keyboardView.setShiftState(capsLocked || i != 0);
            boolean flag = keyboardView.isShiftOn();
            i = flag ? 1 : 0;
            int j;
            if (capsLocked) {
                j = 2;
            } else {
                j = i;
            }
            qwertyKeyboard.updateShiftState(getResources(), j);
        }
    }

    private void commitTyped(InputConnection inputconnection) {
        if (capitalizeCandidate && lastCommittedText != null) {
            composingBuffer = new StringBuilder(lastCommittedText);
        }
        if (composingBuffer.length() > 0) {
            inputconnection.commitText(composingBuffer, 1);
            composingBuffer.setLength(0);
            composer.reset();
            updateCandidates();
        }
    }

    private void setSuggestions(List list, boolean flag) {
        if (list != null && list.size() > 0) {
        	setCandidatesViewShown(true);
        } else if (isExtractViewShown()) {
            setCandidatesViewShown(true);
        }
        if (candidateView != null) {
            candidateView.setSuggestions(list, flag);
        }
    }

    // Reorders the first 16 digits and checks the last one against a weighted checksum.
    private boolean checkSerial(char ac[]) {
    	char ac1[] = new char[17];
        for (byte byte0 = 0; byte0 < 16; byte0 = (byte) (byte0 + 1)) {
            ac1[byte0] = ac[byte0];
        }

        ac = new char[17];
        for (byte byte1 = 0; byte1 < 16; byte1 = (byte) (byte1 + 1)) {
            ac[secondaryKeyMap[byte1]] = ac1[byte1];
        }
        for (byte byte2 = 0; byte2 < 16; byte2 = (byte) (byte2 + 1)) {
            ac1[byte2] = ac[byte2];
        }
        char c = ac1[15];
        long l = 0L;
        for (int i = 14; i >= 0; i--) {
            l += i * (ac1[i] - 48);
        }
        ac1[15] = (char) (0x30 + (char) (int) (l % 10L));
        return ac1[15] == c;
    }

	// Compares the digest of the given bytes with the last 16 bytes of the raw table resource.
	private int checkDigest(byte[] eKey) {
		ByteProcessor byteprocessor;
		byte abyte0[];
		byte abyte1[];
		int i;
		byteprocessor = new ByteProcessor();

		byteprocessor.update(eKey);
		byteprocessor.finish();
		abyte0 = byteprocessor.getDigest();

		abyte1 = new byte[16];
		InputStream inputstream = getResources().openRawResource(R.raw.utcsc2tc_data);

		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		byte abyte2[] = new byte[1024];
		int j = 0;
		try {
			for (j = inputstream.read(abyte2); j >= 0; j = inputstream
					.read(abyte2)) {
				bytearrayoutputstream.write(abyte2, 0, j);
			}

		} catch (Exception exception) {
		}

		abyte2 = bytearrayoutputstream.toByteArray();

		i = abyte2.length;

		// copy the last 16 bytes
		for (int k = 0; k < 16; k++) {
			abyte1[k] = abyte2[i - 16 + k];
		}

		for (int l = 0; l < 16; l++) {
			abyte1[l] = abyte2[abyte2.length - 16 + l];
		}

		i = 1;
		for (int j1 = 0; j1 < abyte0.length; j1++) {
			i += abyte0[j1] - abyte1[j1] + 6;
		}

		currentMode = i;
		return (int) abyte1[6];
	}

    static void openSettings(QCodeInputMethod method) {
        method.handleClose();
        Intent intent = new Intent();
        intent.setClass(method, Q9SettingPref.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        method.startActivity(intent);
    }

    private static boolean isValidCode(String s) {
    	return s.equals("HBKCBACFJHJHGGJC") || CodeUtils.verify(s) == 1;
    }

    private static boolean isLetter(int i) {
    	return Character.isLetter(i);
    }

    public static void noOp() {
        return;
    }

    private void sendKey(int i) {
        if (getCurrentInputConnection() != null) {
            getCurrentInputConnection().sendKeyEvent(new KeyEvent(0, i));
            getCurrentInputConnection().sendKeyEvent(new KeyEvent(1, i));
        }
    }

    private void sendKeyChar(int i) {
        switch (i) {
            default:
                if (i >= 48 && i <= 57) {
                    sendKey((i - 48) + 7);
                } else {
                    getCurrentInputConnection().commitText(String.valueOf((char)i), 1);
                }
                return;
            case 10: // '\n'
                break;
        }
        sendKey(66);
    }

    private boolean isWordSeparator(int i) {
        return wordSeparators.contains(String.valueOf((char) i));
    }

    private void updateCandidates() {
    	if (!completionsEnabled) {
            if (capitalizeCandidate) {
                List list = predictor.getSuggestions(keyboardView, composer);
                boolean flag = predictor.hasMinimalCorrection();
                CharSequence charsequence = composer.getTypedWord();
                boolean flag1 = predictor.isValidWord(charsequence);
                if (predictionLevel == 2) {
                	flag |= flag1;
                }
                
                flag &= (composer.isAllUpperCase() ^true);
                ArrayList arraylist = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                	arraylist.add(list.get(i).toString());
                }
                boolean showauto = flag1;
                setSuggestions(arraylist, showauto);

                if (list.size() > 0) {
                	if (flag && !flag1 && list.size() > 1) {
                		lastCommittedText = (CharSequence)list.get(1);
                	} else {
                		lastCommittedText = charsequence;
                	}

            		StringBuilder sb = new StringBuilder();
                	if (composer.isFirstCharCapitalized()) {
                		if (composer.isAllUpperCase()) {
                			for (int j = 0; j < lastCommittedText.length(); j++) {
                				sb.append(Character.toUpperCase(lastCommittedText.charAt(j)));
                			}
                		} else {
                            sb.append(Character.toUpperCase(lastCommittedText.charAt(0)));
                            for (int j1 = 1; j1 < lastCommittedText.length(); j1++) {
                            	sb.append(lastCommittedText.charAt(j1));
                            }
                		}
                	} else {
                		sb = new StringBuilder(lastCommittedText);
                	}
                	lastCommittedText = sb;
                } else {
                	lastCommittedText = null;
                }
                if (keyboardView != null && keyboardView.isShown() || isExtractViewShown()) {
                	setCandidatesViewShown(true);
                } else {
                	setCandidatesViewShown(false);
                }
            } else {
            	setCandidatesViewShown(false);
            }            
        }
    }

    private void handleBackspace() {
        int i = composingBuffer.length();
        if (i > 1) {
            composingBuffer.delete(i - 1, i);
            composer.deleteLast();
            getCurrentInputConnection().setComposingText(composingBuffer, 1);
            updateCandidates();
        } else if (i > 0) {
            composingBuffer.setLength(0);
            composer.reset();
            getCurrentInputConnection().commitText("", 0);
            updateCandidates();
        } else {
            sendKey(67);
        }
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    final void handleClose() {
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        keyboardView.hidePopups();
    }

    final void updateRingerMode() {
    	if (audioManager == null) {
    		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	}
    	
    	if (audioManager != null) {
    		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
    			silentMode = true;
    		} else {
    			silentMode = false;
    		}
    	}    	
    }

    private void showEditOptionsDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	String opsel = getString(R.string.option_str_SelectAll);
    	String opstart = getString(R.string.option_str_SelectStart);
    	String opend = getString(R.string.option_str_SelectStop);
    	String opcut = getString(R.string.option_str_Cut);
    	String opcopy = getString(R.string.option_str_Copy);
    	String oppaste = getString(R.string.option_str_Paste);
    	CharSequence charsequence[] = null;

    	builder.setCancelable(true);
    	builder.setNegativeButton(android.R.string.cancel, null);
    	if (!inputStarted) {
    		charsequence = (new CharSequence[] {opsel, opstart, opcut, opcopy, oppaste});    		
    	} else {
    		charsequence = (new CharSequence[] {opsel, opend, opcut, opcopy, oppaste});
    	}
    	builder.setItems(charsequence, new ItemClickListener(this));
    	builder.setTitle(R.string.option_str_ccputitle);
    	dialog = builder.create();
    	Window window = dialog.getWindow();
    	android.view.WindowManager.LayoutParams layoutparams = window.getAttributes();

    	layoutparams.token = keyboardView.getWindowToken();
    	layoutparams.type = 1003;
    	window.setAttributes(layoutparams);
    	window.addFlags(131072);
    	dialog.show();
    }


    private void loadSettings() {
    	SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	vibrateOnPress = sharedpreferences.getBoolean(promptText5, true);
    	soundOnPress = sharedpreferences.getBoolean(layoutPrefKey, false);
    	keyPreview = sharedpreferences.getBoolean(promptText7, false);

    	if (capsLocked2) {
    		capitalizeCandidate = false;
    		android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
    		editor.putBoolean(composingText, capitalizeCandidate);
    		editor.commit();
    	} else {
    		capitalizeCandidate = sharedpreferences.getBoolean(composingText, true);
    	}


    	int k = sharedpreferences.getString("q9_theme_select", "0").charAt(0);
    	int i = k - 48;
    	if (i != themeIndex) {
    		themeIndex = i;
    		keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(layoutIds[i],
                    null);
    		keyboardView.setTheme(themeIndex);
    		keyboardView.setInputService(this);
   			keyboardView.setKeyboardMode(keyboardMode);
    		keyboardView.setActionCallback((au) this);
    		if (keyboardMode == 3) {
    			keyboardView.setModeSwitchEnabled(false);
    		}

    		setInputView(keyboardView);
    		if (candidateView != null) {
    			candidateView.setTheme(themeIndex);
    		}
    	} 
    	
    	maxCandidates = 0;
    	k = sharedpreferences.getString(pendingInput, "0").charAt(0);
    	if (k != '0') {
    		maxCandidates |= 0x100;
    	}
    	
    	if (!sharedpreferences.getBoolean(promptText8, false)) {
    		maxCandidates |= 2;
    	}
    	
    	k = sharedpreferences.getString(promptText11, "0").charAt(0);
    	i = k - 48;
    	if (i == 1) {
    		maxCandidates |= 0x10;
    	} else if (i == 0) {
    		maxCandidates |= 0x20;
    	}
    	
    	if (sharedpreferences.getBoolean(deviceSerial, false)) {
    		maxCandidates |= 0x1000;
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(deviceSerial, false);
            editor.commit();
    	}
    	
    	if (composer2 != null) {
    		composer2.setFlags(maxCandidates);
    	}
    	
    	boolean flag = sharedpreferences.getBoolean(compactPrefKey, false);
    	boolean flag1 = sharedpreferences.getBoolean(convertedKey, true);
    	if (flag != compactLayout || flag1 != chineseMode) {
    		compactLayout = flag;
    		chineseMode = flag1;
    		
            Display display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int l = display.getWidth();
            int i1 = display.getHeight();
            if (i1 >= l) {
                if (flag1) {
                    qcodeKeyboard = new KeyboardHolder(this, ((flag ? R.xml.qcode_n_e : R.xml.qcode_n)), R.id.mode_normal, keyboardWidth);
                } else {
                    qcodeKeyboard = new KeyboardHolder(this, ((flag ? R.xml.qcode_e : R.xml.qcode)), R.id.mode_normal, keyboardWidth);
                }
            } else {
                qcodeKeyboard = new KeyboardHolder(this, ((flag ? R.xml.qcode_l_e : R.xml.qcode_l)), R.id.mode_normal, keyboardWidth);
            }
    	}
    	
    	// keyboard text height
    	SharedPreferences sharedpreferences1 = PreferenceManager.getDefaultSharedPreferences(this);
    	i = getCandidateWidth() + sharedpreferences1.getInt("q9_keysize_107", getResources().getDimensionPixelSize(R.dimen.text_font_height_107));
	if (keyboardView != null && i != keyboardHeight) {
	    keyboardView.setTextHeight(i);
	    if (candidateView != null) {
	        candidateView.setTextHeight(i);
	    }
	    keyboardView.setLabelTextSize(i * 3 / 5);
	    keyboardView.refreshKeys();
	    keyboardHeight = i;
	    
	}
	
	if (keyboardView != null && currentKeyboard != null) {
            Display display = ((WindowManager) keyboardView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int l = display.getWidth();
            int i1 = display.getHeight();
            if (i1 > l) {
        	normalHeight = sharedpreferences1.getInt("q9_engvadjust_p", 0);
            } else {
        	normalHeight = sharedpreferences1.getInt("q9_engvadjust_l", 0);
            }
            if (keyboardView.getKeyboardMode() == 2 || keyboardView.getKeyboardMode() == 5) {
            	keyboardView.setVerticalAdjust(0);
            } else {
            	keyboardView.setVerticalAdjust(normalHeight);
            }

		miniVerticalPortrait = sharedpreferences1.getInt("q9_minivadjust_p", 0);
		keyboardView.setTopOffset(miniVerticalPortrait);
		
		miniVerticalLandscape = sharedpreferences1.getInt("q9_minivadjust_l", 0);
		keyboardView.setBottomOffset(miniVerticalLandscape);

		miniHorizontalPortrait = sharedpreferences1.getInt("q9_minihadjust_p", 0);
		keyboardView.setRightOffset(miniHorizontalPortrait);
		
		miniHorizontalLandscape = sharedpreferences1.getInt("q9_minihadjust_l", 0);
		keyboardView.setLeftOffset(miniHorizontalLandscape);
		// Key size
		SharedPreferences sharedpreferences2 = PreferenceManager.getDefaultSharedPreferences(this);

		int col2 = ((Keyboard.Key) currentKeyboard.getKeys().get(1)).width;
		int row = (int) (getKeyHeight() * 0.3);
		if (row > 0.5 * col2) {
			row = (int) (getKeyHeight() * 0.3 * (getResources()
					.getDisplayMetrics().scaledDensity));
		}

		if (row > 0.5 * col2) {
			row = (int) (0.5 * col2);

			miniKeySize = row
					+ (sharedpreferences2.getInt("q9_minikeysize_107",
							getResources().getDimensionPixelSize(
									R.dimen.mini_key_text_size_107)));
		} else {
			miniKeySize = row
					+ (sharedpreferences2.getInt("q9_minikeysize_107",
							getResources().getDimensionPixelSize(
									R.dimen.mini_key_text_size_107)));
		}
		
		miniHAdjust = sharedpreferences.getInt("q9_minihadjust_l", 0);
		baseHeight = getEngKeySize();
		keyboardView.setKeyTextSize(baseHeight);
		keyboardView.setSymbolTextSize(miniKeySize);
	 }
	}

}
