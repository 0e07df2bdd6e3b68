package com.q9.qcodeinputmethod;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin2.au;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class QCodeInputMethod extends InputMethodService implements Prediction.DataSource,
		android.inputmethodservice.KeyboardView.OnKeyboardActionListener, au, CandidateListener {
	private static int currentMode = -100;
	private boolean composingEnabled;
	private boolean completionsEnabled;
	private long lastInputTime;
	private CharSequence suggestedWord;
	private boolean suggestionReady;
	private int swipeCount;
	private SuggestionGenerator predictor;
	private KeyboardState keyboardListener;
	private Prediction.Session prediction;
	public Keyboard2 symbolsKeyboard;
	private KeyOptions composer2;
	private int keyboardHeight;
	private int normalHeight;
	private int baseHeight;
	private boolean vibrateOnPress;
	private boolean soundOnPress;
	private boolean keyPreview;
	private Vibrator vibrator;
	private AudioManager audioManager;
	private boolean silentMode;
	private long lastEventTime;
	public Keyboard2 symbolsShiftKeyboard;
	public Keyboard2 qwertyKeyboard;
	public Keyboard2 phoneKeyboard;
	public Keyboard2 qcodeKeyboard;
	public Keyboard2 currentKeyboard;
	public String promptText2;
	public String promptText3;
	public String modePrefKey;
	public String promptText5;
	public String promptText8;
	public String layoutPrefKey;
	public String pendingInput;
	public String composingText;
	private LatinKeyboardView keyboardView;
	private CandidateView candidateView;
	private CompletionInfo[] candidateInfos;
	private StringBuilder composingBuffer = new StringBuilder();
	private ShiftState composer = new ShiftState();
	boolean inputStarted = false;
	private int keyboardWidth = 100;
	private float volumeLevel = -1.0f;
	private boolean inputActive = false;
	private int candidateCount;
	private String deviceIdSource;
	private boolean inputStreamHandled;
	private boolean rememberMode;
	private int keyboardMode;
	private boolean compactLayout;
	private final Character[] QCodeKeys;
	private final Character[] QCodeValues;
	private boolean autoCommit;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (keyboardView != null) {
			if (keyboardView.keyboardMode() == qcodeKeyboard) {
				int keyChar = msg.getUnicodeChar();
				keyChar = Character.toUpperCase(keyChar);
				if (keyChar == 0 && keyCode == KeyEvent.KEYCODE_DEL) {
					keyChar = Keyboard.KEYCODE_DELETE;
				}
				if (keyChar >= 'a' && keyChar <= 'z') {
					keyChar = keyChar - 'a' + 'A';
				}
				if (keyChar == Keyboard.KEYCODE_DELETE || keyChar == '\n') {
					return true;
				} else if (keyChar >= 33 && keyChar <= 96) {
					if (keyChar == ',') {
						if (prediction.getPending() != null && composer2.getKeyCount() == 0) {
							selectCandidate(2);
							return true;
						} else if (composer2.getCandidates().size() > 1) {
							selectCandidate(2);
							return true;
						}
					}
					if (keyChar == '.') {
						if (prediction.getPending() != null && composer2.getKeyCount() == 0) {
							selectCandidate(3);
							return true;
						} else if (composer2.getCandidates().size() > 2) {
							selectCandidate(3);
							return true;
						}
					}

					if (composer2.addKey(keyChar)) {
						@SuppressWarnings("unchecked")
						Vector<String> stateCandidates = composer2.getCandidates();
						List<String> candidates = new ArrayList<String>();
						if (stateCandidates != null)
							for (int i = 0; i < stateCandidates.size(); i++) {
								candidates.add(stateCandidates.elementAt(i));
							}
						showCandidateList(candidates, false);
						setCandidatesViewShown(true);
					} else {
						showCandidateList(new ArrayList<String>(), false);
						setCandidatesViewShown(true);
						if (prediction.getPending() != null || !composer2.getCandidates().isEmpty()) {
							prediction.clear();
						} else if (keyChar == Keyboard.KEYCODE_DELETE) {
							handleDelete();
							return true;
						}
					}

					InputConnection ic = getCurrentInputConnection();
					if (ic != null) {
						int[] state = composer2.getKeys();
						char currentChar = 0;
						String str = "";
						for (int i = 0; i < state.length; i++) {
							if (state[i] == 0)
								continue;
							if (!compactLayout) {
								// Map the typed key to the character shown for it
								for (int j = 0; j < 47; j++) {
									if (state[i] == QCodeKeys[j]) {
										currentChar = QCodeValues[j];
										break;
									}
								}
							} else {
								currentChar = (char) state[i];
							}
							str = str + currentChar;
						}

						ic.setComposingText(str, 1);
					}
					return true;
				} else if (keyChar == ' ') {
					if (!composer2.getCandidates().isEmpty() || prediction.getPending() != null) {
						selectCandidate(1);
						return true;
					} else if (composer2.getKeyCount() > 0) {
						composer2.clear();
						InputConnection ic = getCurrentInputConnection();
						ic.setComposingText("", 1);
						ic.finishComposingText();
						return true;
					}
				} else if (keyChar == 301) {
					autoCommit = !autoCommit;
					qcodeKeyboard.setAutoCommit(autoCommit);
					keyboardView.showKeyboard(qcodeKeyboard);
					return true;
				} else if (keyChar == 208) {
					handleSymbolKey();
					return true;
				}
				if (isCommitKey(keyChar)) {
					composer2.clear();
					InputConnection ic = getCurrentInputConnection();
					ic.setComposingText("", 1);
					ic.finishComposingText();
					if (composingBuffer.length() > 0)
						commitComposingText(getCurrentInputConnection());

					if (keyChar == 10
							&& (getCurrentInputEditorInfo().inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
							&& (getCurrentInputEditorInfo().inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE) {
						// Long message fields get the newline pasted through the clipboard,
						// which is restored afterwards
						final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						String oldText = "";
						if (clipboard.hasText()) {
							oldText += clipboard.getText();
						}
						clipboard.setText("\n");
						ic.performContextMenuAction(android.R.id.paste);
						clipboard.setText(oldText);
					} else {
						sendKeyCode(keyChar);
					}
					configureKeyboard(getCurrentInputEditorInfo());
				}
			}
			if (msg.isSystem()) {
				return super.onKeyUp(keyCode, msg);
			}
			if (!msg.isPrintingKey()) {
				return super.onKeyUp(keyCode, msg);
			}
		}
		return super.onKeyUp(keyCode, msg);
	}

	@Override
	public void onPress(int keyCode) {
		if (vibrateOnPress) {
			if (vibrator == null)
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(40);
		}
		if (audioManager == null) {
			if (keyboardView != null) {
				initAudioManager();
			}

		}

		if (soundOnPress && !silentMode) {
			int sound = 5;

			switch (keyCode) {
			case Keyboard.KEYCODE_DELETE:
				sound = 7;
				break;
			case '\n':
				sound = 8;
				break;
			case ' ':
				sound = 6;
				break;
			default:
				break;
			}

			volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volumeLevel > 0) {
				volumeLevel = volumeLevel / 10;
			}
			audioManager.playSoundEffect(sound, volumeLevel);
		}
	}

	@Override
	public void onRelease(int keyCode) {
	}

	@Override
	public void onStartInput(EditorInfo info, boolean restarting) {
		int step = 1;
		try {
			inputActive = true;
			super.onStartInput(info, restarting);
			step = 2;
			composingBuffer.setLength(0);
			step = 3;
			composer.reset();
			step = 4;
			resetComposingState();
			step = 5;

			if (!restarting) {
				lastInputTime = 0;
			}
			step = 6;
			refreshKeyboardState();
			step = 8;

			if (rememberMode) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				int lastMode = prefs.getInt(modePrefKey, -1);
				if (lastMode != keyboardMode) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt(modePrefKey, keyboardMode);
					edit.commit();
				}
			}
			step = 9;

			if (!inputStreamHandled) {
				// Reset the per-field state.
				composingEnabled = false;
				completionsEnabled = false;

				candidateInfos = null;

				rememberMode = false;

				switch (info.inputType & InputType.TYPE_MASK_CLASS) {
				case InputType.TYPE_CLASS_NUMBER:
				case InputType.TYPE_CLASS_DATETIME:
					// Numbers and dates default to the symbols keyboard, with
					// no extra features.
					currentKeyboard = symbolsKeyboard;
					break;

				case InputType.TYPE_CLASS_PHONE:
					// Phone numbers get the phone keyboard.
					currentKeyboard = phoneKeyboard;
					break;

				case InputType.TYPE_CLASS_TEXT:
					int variant;

					rememberMode = false;
					composingEnabled = false;

					variant = info.inputType & InputType.TYPE_MASK_VARIATION;

					if (variant == InputType.TYPE_TEXT_VARIATION_PASSWORD || variant == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
						qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, R.id.mode_normal, keyboardWidth);
						currentKeyboard = qwertyKeyboard;
						composingEnabled = false;

					} else if (variant == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
						composingEnabled = false;

						qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, R.id.mode_email, keyboardWidth);
						currentKeyboard = qwertyKeyboard;

					} else if (variant == InputType.TYPE_TEXT_VARIATION_URI) {
						composingEnabled = false;
						qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, R.id.mode_url, keyboardWidth);
						currentKeyboard = qwertyKeyboard;

					} else {
						rememberMode = true;
						composingEnabled = true;
						keyboardMode = PreferenceManager.getDefaultSharedPreferences(this).getInt(modePrefKey, -1);
						switch (keyboardMode) {
						case 0:
							qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, R.id.mode_normal, keyboardWidth);
							currentKeyboard = qwertyKeyboard;
							break;
						case 2:
							currentKeyboard = symbolsKeyboard;
							break;
						case 3:
							currentKeyboard = qcodeKeyboard;
							currentKeyboard = qcodeKeyboard;
							break;
						default:
							currentKeyboard = qcodeKeyboard;
							break;
						}
					}

					if ((info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
						composingEnabled = false;
						completionsEnabled = false;
					}

					configureKeyboard(info);
					break;
				default:
					qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, R.id.mode_normal, keyboardWidth);
					currentKeyboard = qwertyKeyboard;
					configureKeyboard(info);
					break;
				}

			} else if (keyboardView != null) {
				// Pick the keyboard that matches the view's current mode.
				switch (keyboardView.getKeyboardMode()) {
				case 1:
					currentKeyboard = qwertyKeyboard;
					break;
				case 3:
					currentKeyboard = symbolsKeyboard;
					break;
				case 4:
					currentKeyboard = symbolsShiftKeyboard;
					break;
				case 5:
					currentKeyboard = phoneKeyboard;
					break;
				case 6:
					currentKeyboard = qcodeKeyboard;
					break;
				default:
					break;
				}
				inputStreamHandled = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			CodeUtil.logError("oSi:" + step + "\n\n" + e.toString() + "\n\n");
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		try {
			super.onStartInputView(info, restarting);
			keyboardWidth = getKeyHeight();

			new Keyboard2(this, R.xml.qwerty, R.id.mode_normal, keyboardWidth);
			if (currentKeyboard == qwertyKeyboard) {
				keyboardView.setKeyboardMode(1);
				keyboardMode = 0;
			} else if (currentKeyboard == qcodeKeyboard) {
				keyboardMode = 3;
				composer2.reset();
				keyboardView.setKeyboardMode(6);
			} else if (currentKeyboard == symbolsKeyboard) {
				keyboardMode = 2;
				keyboardView.setKeyboardMode(3);
			} else if (currentKeyboard == symbolsShiftKeyboard) {
				keyboardMode = 2;
				keyboardView.setKeyboardMode(4);
			} else if (currentKeyboard == phoneKeyboard) {
				keyboardView.setKeyboardMode(5);
			} else {
				this.onStartInput(info, false);
			}

			qcodeKeyboard = new Keyboard2(this, compactLayout ? R.xml.qcode_l_e : R.xml.qcode_l, R.id.mode_normal, keyboardWidth);
			qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, R.id.mode_normal, keyboardWidth);
			phoneKeyboard = new Keyboard2(this, R.xml.phone, 0, keyboardWidth);
			symbolsKeyboard = new Keyboard2(this, R.xml.symbols, 0, keyboardWidth);
			symbolsShiftKeyboard = new Keyboard2(this, R.xml.symbols_shift, 0, keyboardWidth);

			if (keyboardMode == 0) {
				currentKeyboard = qwertyKeyboard;
			} else if (keyboardMode != 1) {
				if (keyboardMode == 3) {
					currentKeyboard = qcodeKeyboard;
				} else if (keyboardMode == 2) {
					currentKeyboard = symbolsKeyboard;
				} else {
					currentKeyboard = phoneKeyboard;
				}
			}

			keyboardView.dismissPopups();
			keyboardView.showKeyboard(currentKeyboard);
			setCandidatesViewShown(false);

			keyboardView.setPreviewEnabled(keyPreview);

			refreshKeyboardState();

			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
			String deviceId = telephonyManager.getDeviceId();
			deviceIdSource = "i";
			if (deviceId == null) {
				WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				deviceId = wifiInfo.getMacAddress();
				if (deviceId != null) {
					deviceId = deviceId.replace(":", "");
				}
				deviceIdSource = "m";
			}
			if (deviceId == null) {
				candidateCount = -2;
			}
			keyboardView.updateSettings();

			configureKeyboard(getCurrentInputEditorInfo());
			if (keyboardMode == 3) {
				keyboardView.setKeyHeight(keyboardHeight);
				keyboardView.setLabelTextSize((keyboardHeight * 3) / 5);
				candidateView.setCandidateHeight(keyboardHeight);
				keyboardView.showKeyboard(currentKeyboard);
				keyboardView.setBottomOffset(0);
			} else {
				keyboardView.setKeyHeight(baseHeight);
				candidateView.setCandidateHeight(baseHeight);
				keyboardView.setLabelTextSize((baseHeight * 3) / 5);
				keyboardView.setBottomOffset(normalHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CodeUtil.logError("oSIV" + "\n\n" + e.toString() + "\n\n");
			throw new RuntimeException(e);
		}
		candidateCount = PreferenceManager.getDefaultSharedPreferences(this).getInt(promptText2, 10);

	}

	@Override
	public void onText(CharSequence text) {
		keyboardView.dismissPopups();
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.beginBatchEdit();
			if (composingBuffer.length() > 0) {
				commitComposingText(ic);
			}
			ic.commitText(text, 0);
			ic.endBatchEdit();
			configureKeyboard(getCurrentInputEditorInfo());
		}
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart,
			int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		if (composingBuffer.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			composingBuffer.setLength(0);
			composer.reset();
			resetComposingState();
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ic.finishComposingText();
			}
		}
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
		handleDelete();
	}

	@Override
	public void swipeRight() {
		if (completionsEnabled && currentMode < 120) {
			if (suggestedWord != null && suggestionReady) {
				CharSequence currentWord = suggestedWord;
				InputConnection ic = getCurrentInputConnection();
				if (ic != null) {
					ic.commitText(currentWord, 1);
				}

				// Remember the accepted word unless the main dictionary already knows it
				if (keyboardListener.contains(currentWord) || !predictor.isValidWord(currentWord)) {
					keyboardListener.addWord(currentWord.toString(), 3);
				}

				swipeCount = currentWord.length() * 97 / currentMode;
				if (candidateView != null) {
					showCandidateList(null, false);
				}
				configureKeyboard(getCurrentInputEditorInfo());

				return;
			}
			selectCandidate(0);
		}
	}

	@Override
	public void swipeUp() {
	}
}
