package com.q9.qcodeinputmethod;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin2.ImeListener;
import data.DataSource;
import data.WordCache;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

public class QCodeInputMethod extends InputMethodService 
	implements DataSource, KeyboardView.OnKeyboardActionListener, ImeListener, CandidateListener {
	
	public static boolean initialized=false;	
	
	private boolean compactLayout;	
	public String pendingInput;
	public String compactPrefKey;
	public String convertedKey;
	public String promptText5;
	public String promptText4;
	public String promptText2;
	public String promptText8;
	public String promptText11;
	public String messageText;
	public String modePrefKey;
	public String composingText;
	public String layoutPrefKey;
	private boolean capsLocked2;
	private boolean capsLocked;
	private long lastShiftTapTime;
			
	private AlertDialog dialog;
	private SuggestionGenerator predictor;
	private KeyboardSwitcher suggestionListener;	
	private InputListener keyboardListener;
	private boolean autoCommit;
	private int predictionLevel=2;
	private boolean keepCandidatesShown;
	private String dataFilePath="";
	private int lastMaxWidth;	
	private int keyboardWidth=100;
	private boolean useAltLayout=false;
	private static int currentMode=-100;
	private boolean chineseMode;
	private boolean keyboardRestored;
	private int maxCandidates;
	private int candidateCount;
	private int keyboardHeight;
	private int normalHeight;
	private int baseHeight;
	private	long cutoffMillis;
	private CandidateView candidateView;	
	private boolean composingEnabled;
	private boolean keyPreview;	
	private boolean convertEnabled;
	private boolean capitalizeCandidate;	
	private static byte[] secondKeyTable;
	private static byte[] firstKeyTable;	
	private LatinKeyboardView keyboardView;
	private boolean modeSaved;
	private int keyboardMode;
	private String wordSeparators;
	private String sentenceSeparators;
	private Suggestions composer2;
	private WordCache suggestionSource;
	
	private StringBuilder composingBuffer = new StringBuilder();	
	public Keyboard2 symbolsKeyboard;
	public Keyboard2 symbolsShiftKeyboard;	
	public Keyboard2 qwertyKeyboard;
	public Keyboard2 phoneKeyboard;
	public Keyboard2 qcodeKeyboard;
	public Keyboard2 activeKeyboard;
	private ShiftState composer = new ShiftState();
	
	private final Character[] keyCodeTable;
	private final Character[] charTable;
	final char[] charTable2;
			
	@Override 
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
		if ( modeSaved ) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			if ( sharedPreferences.getInt(modePrefKey,-1)!=keyboardMode ) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt(modePrefKey, keyboardMode);
				editor.commit();
			}
		}
	}
	
	@Override
	public void onInitializeInterface() {
		int step=1;
		try {		
			if (qwertyKeyboard != null) {
				int maxWidth=getMaxWidth();
				if (maxWidth == lastMaxWidth) {
					return;
				}
				lastMaxWidth = maxWidth;
				keyboardRestored=true;			
			}
			step=2;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);				
			keyboardWidth=this.getKeyHeight();
			dataFilePath=this.getApplicationInfo().sourceDir;
			compactLayout=preferences.getBoolean(this.compactPrefKey,false);
			step=3;
			qwertyKeyboard = new Keyboard2(this,R.xml.qwerty,R.id.mode_normal,keyboardWidth);
			step=4;
			symbolsKeyboard = new Keyboard2(this,R.xml.symbols,0,keyboardWidth);
			step=5;
			symbolsShiftKeyboard = new Keyboard2(this,R.xml.symbols_shift,0,keyboardWidth);
			step=6;
			phoneKeyboard = new Keyboard2(this,R.xml.phone,0,keyboardWidth);
			step=7;
			Display display = ((WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int widthPixels=display.getWidth();
			if (display.getHeight()>=widthPixels) {
				if (preferences.getBoolean(this.convertedKey,true)) {
					qcodeKeyboard = new Keyboard2(this,(compactLayout ? R.xml.qcode_n_e : R.xml.qcode_n),R.id.mode_normal,keyboardWidth);	
					chineseMode=true;
				}
				else {
					qcodeKeyboard = new Keyboard2(this,(compactLayout ? R.xml.qcode_e : R.xml.qcode) ,R.id.mode_normal,keyboardWidth);	
					chineseMode=false;
				}
			}
			else {
				qcodeKeyboard = new Keyboard2(this,(compactLayout ? R.xml.qcode_l_e : R.xml.qcode_l) ,R.id.mode_normal,keyboardWidth);	
			}
			
			step=8;
			firstKeyTable=loadUtc2ScTable();
			step=9;
			secondKeyTable=loadUtcsc2tcTable();
			step=10;
			Configuration config = getResources().getConfiguration();
			step=11;
			config.locale.toString();
			if (currentMode<100) {
				try {						
					predictor=new SuggestionGenerator(this);
					predictor.setPredictionLevel(predictionLevel);
					suggestionListener=new KeyboardSwitcher(this);
					keyboardListener=new KeyboardListener(this,this);
					predictor.setSuggestionListener(suggestionListener);
					predictor.setInputListener(keyboardListener);
					wordSeparators = getResources().getString(R.string.word_separators);
					sentenceSeparators=getResources().getString(R.string.sentence_separators);
				}
				catch (Exception e) {
					capsLocked2=true;
				}
			}
			step=12;
			verifyDataArchive();
			step=13;
			Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]));
			step=14;
			cal.set(2011,5,30,0,0,0);
			step=15;
			cutoffMillis=cal.getTimeInMillis();
			step=16;
			// truncate to whole seconds
			cutoffMillis/=1000L;
			cutoffMillis*=1000L;
			PreferenceManager.getDefaultSharedPreferences(this);				
			step=17;
			suggestionSource=new WordCache(this);
			step=18;
			loadSettings();
			step=19;
			composer2 = new Suggestions(this,suggestionSource,maxCandidates);
		}
		catch (Exception e) {
			e.printStackTrace();
			CodeUtil.reportError("oII:"+step+"\n\n"+e.toString()+"\n\n");
			
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onKey(int primaryCode, int[] keyCodes)  {
		Keyboard curVisibleKeyboard=this.keyboardView.getActiveKeyboard();
		keyboardView.clearPopupShowing();
		if (currentMode==97) {
			if (candidateCount==-2) {
				if (candidateView!=null) {
					this.setCandidatesViewShown(true);
					List<String> messages=new ArrayList<String>();
					messages.add("ERR01:\u5feb\u78bc\u8f38\u5165\u6cd5\u53ea\u652f\u63f4\u624b\u6a5f");
					searchPromptList(messages,false);
				}
			}
			else {
				if ( curVisibleKeyboard==qcodeKeyboard ) {
					// lower case letters are treated as their upper case codes
					int keyCode=((primaryCode >= 'a' && primaryCode <= 'z')?(primaryCode-32):primaryCode);
					if ((keyCode>=33 && keyCode<=96) || keyCode==Keyboard.KEYCODE_DELETE) {
						int registration=checkRegistration();
						if (registration!=-1 && registration!=-100) {
							if ( keyCode==',') {
								if ( suggestionSource.getSelection()!=null && composer2.getInputLength()==0 ) {
									selectCandidate(2);
									return;
								}
								if (composer2.getCandidates().size()>1) {
									selectCandidate(2);
									return;
								}
							}
							if ( keyCode=='.' ) {
								if ( suggestionSource.getSelection()!=null && composer2.getInputLength()==0 ) {
									selectCandidate(3);
									return;
								}
								if (composer2.getCandidates().size()>2) {
									selectCandidate(3);
									return;
								}
							}
							
							if ( composer2.addKey(keyCode) ) {
								Vector candidates=composer2.getCandidates();
								List<String> tmp=new ArrayList<String>();
								for (int candidateIndex=0;candidateIndex<candidates.size();candidateIndex++)
									tmp.add((String)candidates.elementAt(candidateIndex));
								
								searchPromptList(tmp,false);
								setCandidatesViewShown(true);
							}
							else {
								searchPromptList(new ArrayList<String>(),false);
								setCandidatesViewShown(true);
								if ( suggestionSource.getSelection()==null && composer2.getCandidates().isEmpty() ) {
									if ( keyCode==Keyboard.KEYCODE_DELETE ) {
										handleBackspace();
										return;								
									}
								}
								else {
									suggestionSource.refresh();
								}
							}
							
							InputConnection inputconnection = getCurrentInputConnection();
							if (inputconnection != null) {	
								int[] q9keyCodes=composer2.getKeyCodes();
								String s = "";
								char key='\0';

								for (int i=0;i<q9keyCodes.length;i++) {
									if (q9keyCodes[i]!=0) {
										if (!compactLayout) {
											for (int j=0;j<47;j++) {
												if (q9keyCodes[i]==keyCodeTable[j].charValue()) {
													key = charTable[j];
													break;
												}
											}
										}
										else {
											key=(char)q9keyCodes[i];
										}
										s+=key;
									}
								}
								
								inputconnection.setComposingText(s,1);
								return;
							}
						}
						return;
					}
					if ( keyCode==' ' ) {
						if ( !composer2.getCandidates().isEmpty() || suggestionSource.getSelection()!=null ) {
							selectCandidate(1);
							return;
						}
						if ( composer2.getInputLength()>0 ) {
							composer2.clear();
							InputConnection currentInputConnection = getCurrentInputConnection();
							currentInputConnection.setComposingText("",1);
							currentInputConnection.finishComposingText();
							return;
						}
					}
					else if ( keyCode==301 ) {
						autoCommit=!autoCommit;
						qcodeKeyboard.setAltLabels(autoCommit);
						keyboardView.setActiveKeyboard(qcodeKeyboard);
						return;
					}
					else if ( keyCode==208 ) {
						handleFunctionKey();
						return;
					}
				}
				if ( isWordSeparator(primaryCode)) {
					composer2.clear();
					InputConnection currentInputConnection = getCurrentInputConnection();
					currentInputConnection.setComposingText("",1);
					currentInputConnection.finishComposingText();
					if (composingBuffer.length()>0) {
						commitTyped(getCurrentInputConnection());
					}
					
					if ( primaryCode=='\n' && (getCurrentInputEditorInfo().inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT &&
							(getCurrentInputEditorInfo().inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
						// paste the newline through the clipboard, then restore its previous text
						ClipboardManager clipboard = 
				                (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						String oldClipboard = clipboard.hasText() ? ""+clipboard.getText() : "";
						clipboard.setText("\n");
						currentInputConnection.performContextMenuAction(android.R.id.paste);
						clipboard.setText(oldClipboard);
					}
					else {
						sendKey(primaryCode);
					}
					updateShiftKeyState(getCurrentInputEditorInfo());
				}
				else if (primaryCode == Keyboard.KEYCODE_DELETE) {
					handleBackspace();
				} 
				else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
					if (keyboardView != null) {
						Keyboard currentKeyboard = keyboardView.getActiveKeyboard();
						if (this.qwertyKeyboard == currentKeyboard) {
				            long now = System.currentTimeMillis();
				            if (capsLocked) {	            	
				                capsLocked = !capsLocked;
				                lastShiftTapTime = 0;	                
				            } 
				            else if (lastShiftTapTime + 800 > now) { // must be in milliseconds
				            	capsLocked = !capsLocked;
				            	lastShiftTapTime = 0;
				            } 
				            else {
				                lastShiftTapTime = now;
				            }
				            keyboardView.setShiftOn(capsLocked || !keyboardView.isShiftOn());
				            this.qwertyKeyboard.setShiftIcon(getResources(), capsLocked ? 2 : (keyboardView.isShiftOn() ? 1 : 0));
						}
						else if (currentKeyboard == symbolsKeyboard) {
							symbolsKeyboard.setShifted(true);
							keyboardView.setActiveKeyboard(symbolsShiftKeyboard);
							keyboardView.setKeyboardId(4);
							symbolsShiftKeyboard.setShifted(true);
							symbolsKeyboard.setSwitchKeyLabel(getResources(),1);
						}
						else if (currentKeyboard == symbolsShiftKeyboard) {
							symbolsShiftKeyboard.setShifted(false);
							keyboardView.setActiveKeyboard(symbolsKeyboard);
							keyboardView.setKeyboardId(3);
							symbolsKeyboard.setShifted(false);
							symbolsKeyboard.setSwitchKeyLabel(getResources(),0);
						}
						else if (currentKeyboard == qcodeKeyboard) {
							convertEnabled=!convertEnabled;
							int switchId=useAltLayout?4:2;
							qcodeKeyboard.setSwitchKeyLabel(getResources(),switchId+(convertEnabled?1:0));
							keyboardView.setActiveKeyboard(currentKeyboard);
						}
					}
				} 
				else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
					handleClose();
				}
				else if (primaryCode != -100 && primaryCode != -10) {
					// codes -100 and -10 are ignored
					if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && keyboardView != null) {
						keyboardView.setKeyPreview(keyPreview);
						Keyboard currentKeyboard = keyboardView.getActiveKeyboard();
						commitTyped(getCurrentInputConnection());
						Keyboard2 newActiveKeyboard;
						if (currentKeyboard == symbolsKeyboard || currentKeyboard == symbolsShiftKeyboard) {
							newActiveKeyboard = qwertyKeyboard;
							keyboardView.setKeyboardId(1);
							keyboardView.setKeyTextSize(baseHeight);
							candidateView.setTextSize(baseHeight);
							keyboardView.setLabelTextSize(baseHeight*3/5);
							keyboardView.setVerticalOffset(normalHeight);
							keyboardMode=0;
						}
						else if (currentKeyboard==qwertyKeyboard) {
							newActiveKeyboard = qcodeKeyboard;
							activeKeyboard = qcodeKeyboard;
							if (!keepCandidatesShown) {
								this.setCandidatesViewShown(false);
							}
							composer2.initialize();
							composer2.clear();
							keyboardView.setKeyPreview(false);
							keyboardView.setKeyboardId(6);
							keyboardMode=3;
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
							int candidateWidth=getCandidateWidth();
							int keySize=preferences.getInt("q9_keysize_107",getResources().getDimensionPixelSize(R.dimen.text_font_height_107))+candidateWidth;
							keyboardHeight=keySize;
							if (keyboardView!=null) {
								this.keyboardView.setKeyTextSize(keySize);
								this.keyboardView.setLabelTextSize(keySize*3/5);
								keyboardHeight=keySize;
								candidateView.setTextSize(keySize);
							}
							keyboardView.setVerticalOffset(0);
						}
						else {	
							candidateView.clear();
							InputConnection conn = getCurrentInputConnection();
							conn.setComposingText("",1);
							conn.finishComposingText();
							newActiveKeyboard = symbolsKeyboard;
							setCandidatesViewShown(false);
							keyboardView.setKeyboardId(3);
							keyboardMode=2;
							keyboardView.setKeyTextSize(baseHeight);
							candidateView.setTextSize(baseHeight);
							keyboardView.setLabelTextSize(baseHeight*3/5);
							keyboardView.setVerticalOffset(normalHeight);
						}
						activeKeyboard = newActiveKeyboard;
						keyboardView.setActiveKeyboard(newActiveKeyboard);
						if (newActiveKeyboard == symbolsKeyboard) {
							newActiveKeyboard.setShifted(false);
							setCandidatesViewShown(false);
						}
						this.updateShiftKeyState(getCurrentInputEditorInfo());
					}
					else if (primaryCode == Keyboard.KEYCODE_DONE && keyboardView != null) {
						Keyboard currentKeyboard = keyboardView.getActiveKeyboard();			
						keyboardView.setKeyPreview(keyPreview);
						this.commitTyped(getCurrentInputConnection());
						Keyboard2 newActiveKeyboard;
						if (currentKeyboard==qwertyKeyboard) {	
							newActiveKeyboard = symbolsKeyboard;
							keyboardView.setKeyboardId(3);
							keyboardMode=2;
						}
						else if (currentKeyboard!=symbolsKeyboard && currentKeyboard!=symbolsShiftKeyboard) {
							InputConnection conn = getCurrentInputConnection();
							conn.setComposingText("",1);
							conn.finishComposingText();
							candidateView.clear();
							newActiveKeyboard = qwertyKeyboard;
							keyboardView.setKeyboardId(1);
							keyboardMode=0;
							keyboardView.setKeyTextSize(baseHeight);
							candidateView.setTextSize(baseHeight);
							keyboardView.setLabelTextSize(baseHeight*3/5);
							keyboardMode=0;
							keyboardView.setVerticalOffset(normalHeight);
						}
						else {
							newActiveKeyboard = qcodeKeyboard;
							activeKeyboard = qcodeKeyboard;
							keyboardView.setKeyboardId(6);
							if (!keepCandidatesShown) {
								this.setCandidatesViewShown(false);
							}
							composer2.initialize();
							composer2.clear();
							keyboardView.setKeyPreview(false);
							keyboardMode=3;
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
							int candidateWidth=getCandidateWidth();
							int keySize=preferences.getInt("q9_keysize_107",getResources().getDimensionPixelSize(R.dimen.text_font_height_107))+candidateWidth;
							keyboardHeight=keySize;
							if (keyboardView!=null) {
								this.keyboardView.setKeyTextSize(keySize);
								this.keyboardView.setLabelTextSize(keySize*3/5);
								keyboardHeight=keySize;
								candidateView.setTextSize(keySize);
							}
							keyboardView.setVerticalOffset(0);
						}
						activeKeyboard = newActiveKeyboard;
						keyboardView.setActiveKeyboard(newActiveKeyboard);
						if (newActiveKeyboard == symbolsKeyboard) {
							setCandidatesViewShown(false);
							newActiveKeyboard.setShifted(false);
						}
						this.updateShiftKeyState(getCurrentInputEditorInfo());
					}
					else if (primaryCode == 300) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setCancelable(true);
						builder.setNegativeButton(android.R.string.cancel, null);
						builder.setItems(new CharSequence[] {
								getString(R.string.option_str_setting),
								getString(R.string.option_str_selectim)}, 
								new OptionsListener(this));
						builder.setTitle(R.string.option_str_title);
						dialog = builder.create();
						Window window = dialog.getWindow();
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.token = keyboardView.getWindowToken();
						lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
						window.setAttributes(lp);
						window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						dialog.show();
					}
					else {
						if (!isAlphabet(primaryCode) && composingBuffer.length()>0) {
							commitTyped(getCurrentInputConnection());
						}
						if ( isInputViewShown() && keyboardView.isShiftOn() ) {
							primaryCode=Character.toUpperCase(primaryCode);
							composer.setCapitalized();
						}
						if ( isAlphabet(primaryCode) && composingEnabled && capitalizeCandidate ) {
							composingBuffer.append((char)primaryCode);
							composer.add(primaryCode, keyCodes);
							getCurrentInputConnection().setComposingText(composingBuffer,1);
							this.updateShiftKeyState(getCurrentInputEditorInfo());
							updateCandidates();
						}
						else if ( getResources().getConfiguration().keyboardHidden==Configuration.KEYBOARDHIDDEN_NO ) {
							getCurrentInputConnection().commitText(String.valueOf((char)primaryCode),1);
							updateShiftKeyState(getCurrentInputEditorInfo());
						}
						else {
							sendKeyChar((char)primaryCode);
							updateShiftKeyState(getCurrentInputEditorInfo());
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		InputConnection ic;
		boolean consumed=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount()==0 && keyboardView!=null) {
				keyboardView.clearPopupShowing();
				if (keyboardView.handleBack())
					return true;
			}			
			break;
		case KeyEvent.KEYCODE_ENTER:
			if (keyboardView!=null && keyboardView.getActiveKeyboard()==qcodeKeyboard) {
				composer2.clear();
				ic = getCurrentInputConnection();
				ic.setComposingText("",1);
				ic.finishComposingText();
				if (composingBuffer.length()>0) {
					commitTyped(getCurrentInputConnection());
				}
			}
			if ( (getCurrentInputEditorInfo().inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT &&
					(getCurrentInputEditorInfo().inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
				// paste the newline through the clipboard, then restore its previous text
				ClipboardManager clipboard = 
		                (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				String oldClipboard = clipboard.hasText() ? ""+clipboard.getText() : "";
				clipboard.setText("\n");
				getCurrentInputConnection().performContextMenuAction(android.R.id.paste);
				clipboard.setText(oldClipboard);
				consumed=true;
			}
			return consumed;
		case KeyEvent.KEYCODE_DEL:
			if (composingBuffer.length()>0) {
				onKey(Keyboard.KEYCODE_DELETE,null);
				return true;
			}
			break;
		default:
			break;
		}
		if ( keyCode!=KeyEvent.KEYCODE_DEL && keyCode!=KeyEvent.KEYCODE_SPACE ) {
			if ( event.isSystem() ) return super.onKeyDown(keyCode, event);
			if ( !event.isPrintingKey() ) return super.onKeyDown(keyCode, event);
		}
		if (keyboardView!=null && keyboardView.getActiveKeyboard()==qcodeKeyboard) {
			if ( keyCode==KeyEvent.KEYCODE_DEL ) {
				if ( composer2.addKey(Keyboard.KEYCODE_DELETE) ) {
					Vector candidates=composer2.getCandidates();
					List<String> tmp=new ArrayList<String>();
					if (candidates!=null) {
						for (int i=0;i<candidates.size();i++)
							tmp.add((String)candidates.elementAt(i));
					}
					searchPromptList(tmp,false);
					setCandidatesViewShown(true);
				}
				else {
					searchPromptList(new ArrayList<String>(),false);
					setCandidatesViewShown(true);
					if ( suggestionSource.getSelection()==null && composer2.getCandidates().isEmpty() ) {
						handleBackspace();
						return true;								
					}
					suggestionSource.refresh();
				}					
				
				ic = getCurrentInputConnection();
				if (ic != null) {	
					int[] q9keyCodes=composer2.getKeyCodes();
					String s = "";
					char key='\0';

					for (int i=0;i<q9keyCodes.length;i++) {
						if (q9keyCodes[i]!=0) {
							if (!compactLayout) {
								for (int j=0;j<47;j++) {
									if (q9keyCodes[i]==keyCodeTable[j].charValue()) {
										key = charTable[j];
										break;
									}
								}
							}
							else {
								key=(char)q9keyCodes[i];
							}
							s+=key;
						}
					}
					ic.setComposingText(s,1);
				}
			}
			consumed=true;
		}
		else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	@Override 
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode,event);
	}
}
