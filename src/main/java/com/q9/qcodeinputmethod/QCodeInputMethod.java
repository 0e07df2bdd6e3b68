package com.q9.qcodeinputmethod;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.android.inputmethod.latin2.KeyActionListener;
import com.q9.qcodeinputmethod.pref.Q9SettingPref;

import keyboardPrimary.WordCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class QCodeInputMethod extends InputMethodService implements keyboardPrimary.DataSource,
        KeyboardView.OnKeyboardActionListener, KeyActionListener, CandidateListener {
    public Keyboard2 qcodeKeyboard;
    private long cutoffMillis;
    public Keyboard2 symbolsKeyboard;
    public String engWordPrefKey;
    public String selectModePrefKey;
    private final int pageSize;
    private int candidateLimit;
    private String inputBuffer;
    private boolean portraitKeyboard;
    private boolean engKeyLabels;
    private boolean capsLocked;
    private int keyboardMode;
    private final int modeFirst;
    private final int modeSecond;
    private final int modeThird;
    private final int modeFourth;
    private String currentText;
    private String previousText;
    private boolean composing;
    private boolean shifted;
    private final Character[] keyCodeTable;
    private final Character[] charTable;
    public String engModeKey;
    private boolean engMode;
    private final int maxCandidatesPerPage;
    private final int maxCodeLength;
    private final int codeLength;
    private final int selectionStep;
    private final int groupSize;
    private final int keyMapSize;
    private final char[] primaryKeyMap;
    private final char[] secondaryKeyMap;
    private BroadcastReceiver inputReceiver;
    // Indexed by (c - 0x4E00); a zero entry marks a CJK character that counts as a code character
    final char[] nonCodeCharFlags;
    private LatinKeyboardView keyboardView;
    private CandidateView candidateView;
    private static final int[] layoutIds = new int[] {
                R.layout.input,
                R.layout.input_gingerbread,
        };
    public Keyboard2 phoneKeyboard;
    public Keyboard2 qwertyKeyboard;
    public Keyboard2 symbolsShiftKeyboard;
    public String soundPrefKey;
    public String modePrefKey;
    private Suggestions qcodeEngine;
    private SuggestionGenerator predictor;
    private StringBuilder composingBuffer = new StringBuilder();
    private int predictionLevel = 2;
    private ShiftState composer = new ShiftState();
    private CharSequence bestWord;
    private boolean completionsEnabled;
    private boolean englishWordsEnabled;
    private boolean silentMode;
    private boolean vibrateOnPress;
    private boolean soundOnPress;
    private boolean keyPreview;
    private boolean englishWordsFailed;
    private int themeIndex;
    private AlertDialog dialog;
    boolean selectingText = false;
    private AudioManager audioManager;
    private int keyHeight = 100;
    public String promptText2;
    public String promptText3;
    public String promptText4;
    public String vibratePrefKey;
    public String previewPrefKey;
    public String p14PrefKey;
    public String imTypePrefKey;
    public String portraitKbPrefKey;
    public String resetDynaPrefKey;
    private String wordSeparators;
    private int engineFlags;
    private static int currentMode = -100;
    private int qcodeTextSize;
    private int engTextSize;
    private static byte[] firstKeyTable;
    private static byte[] secondKeyTable;
    private int miniVerticalPortrait;
    private int miniVerticalLandscape;
    private int miniHorizontalPortrait;
    private int miniHorizontalLandscape;
    private int engVerticalAdjust;
    private int miniHAdjust;
    private int miniKeySize;
    public Keyboard2 currentKeyboard;
    public String statusText;
    private int candidateCount;  // registration state: remaining days, or -100 / -101 on failure
    private LicenseVerifier registerThread;   // background registration check thread
    private LicenseVerifier licenseVerifier; // background license verification thread
    public static boolean initialized = false;
    private String dataFilePath = "";
    private KeyboardSwitcher userWords;
    private CompletionInfo[] candidateInfos;
    private char[] filterChars;
    private boolean useAltLayout = false;
    public String promptText1 = null;
    public String infoText;
    private keyboardPrimary.WordCache suggestionSource;
    private int registrationCode;
    private String deviceIdSource;
    private String deviceId;
    private boolean inputActive = false;
    private boolean convertEnabled;
    private boolean phraseMode;
    public String messageText;
    private long lastShiftTapTime;
    private InputListener autoWords;
    private boolean autoCommit;
    private boolean keepCandidatesShown;
    private int lastMaxWidth;
    private boolean keyboardRestored;
    private boolean composingEnabled;
    private String sentenceSeparators;
    private long lastInputTime;
    private CharSequence suggestedWord;
    private boolean suggestionReady;
    private int swipeCount;
    private Vibrator vibrator;
    private long lastEventTime;
    private float volumeLevel = -1.0f;
    private boolean inputStreamHandled;
    private boolean rememberMode;

    public QCodeInputMethod() {
        pageSize = 10;
        candidateLimit = 10;
        inputBuffer = "";
        portraitKeyboard = false;
        engKeyLabels = false;
        capsLocked = false;
        keyboardMode = 0;
        modeFirst = 0;
        modeSecond = 1;
        modeThird = 2;
        modeFourth = 3;
        currentText = null;
        previousText = null;
        composing = false;
        shifted = false;
        keyCodeTable = new Character[]{'`', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '-', '=', 'Q', 'W', 'E', 'R', 'T',
                'Y', 'U', 'I', 'O', 'P', '[', ']', '\\', 'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L', ';', '\'', 'Z',
                'X', 'C', 'V', 'B', 'N', 'M', ',', '.', '/'};
        charTable = new Character[]{'\u6587', '\u4e00', '\u4e8c', '\u4e09', '\u56db', '\u4e94', '\u516d', '\u4e03', '\u516b',
                '\u4e5d', '\u5341', '\u5169', '\u96e3', '\u65e5', '\u706b', '\u99ac', '\u5be6', '\u6728', '\u7f8a',
                '\u570b', '\u4e2d', '\u53e3', '\u6236', '\u7684', '\u8def', '\u8eab', '\u4eba', '\u7cfb', '\u53ef',
                '\u65b9', '\u571f', '\u5176', '\u624b', '\u8863', '\u4e5f', '\u529b', '\u5e74', '\u4e86', '\u53c8',
                '\u6210', '\u5fc3', '\u8033', '\u6708', '\u540c', ',', '.', '\u6211'};
        engModeKey = "qcode_engmode";
        engMode = false;
        maxCandidatesPerPage = 10;
        maxCodeLength = 12;
        codeLength = 3;
        selectionStep = 1;
        groupSize = 4;
        keyMapSize = 16;
        primaryKeyMap = new char[]{8, 2, 11, 14, 3, 0, 1, 7, 6, 10, 4, 15, 5, 9, 12, 13};
        secondaryKeyMap = new char[]{5, 6, 1, 4, 10, 12, 8, 7, 0, 13, 9, 2, 14, 15, 3, 11};
        inputReceiver = new InputReceiver(this);
        // Flag table of 20992 entries; marked entries hold 1, all others 0.
        char[] flags = new char[20992];
        flags[4] = '\u0001';
        flags[26] = '\u0001';
        flags[28] = '\u0001';
        flags[40] = '\u0001';
        flags[42] = '\u0001';
        flags[44] = '\u0001';
        flags[47] = '\u0001';
        flags[54] = '\u0001';
        flags[55] = '\u0001';
        flags[63] = '\u0001';
        flags[73] = '\u0001';
        flags[90] = '\u0001';
        flags[91] = '\u0001';
        flags[106] = '\u0001';
        flags[120] = '\u0001';
        flags[128] = '\u0001';
        flags[129] = '\u0001';
        flags[133] = '\u0001';
        flags[135] = '\u0001';
        flags[137] = '\u0001';
        flags[152] = '\u0001';
        flags[154] = '\u0001';
        flags[160] = '\u0001';
        flags[163] = '\u0001';
        flags[183] = '\u0001';
        flags[187] = '\u0001';
        flags[188] = '\u0001';
        flags[191] = '\u0001';
        flags[206] = '\u0001';
        flags[234] = '\u0001';
        flags[235] = '\u0001';
        flags[238] = '\u0001';
        flags[248] = '\u0001';
        flags[259] = '\u0001';
        flags[279] = '\u0001';
        flags[296] = '\u0001';
        flags[297] = '\u0001';
        flags[306] = '\u0001';
        flags[311] = '\u0001';
        flags[313] = '\u0001';
        flags[322] = '\u0001';
        flags[325] = '\u0001';
        flags[331] = '\u0001';
        flags[370] = '\u0001';
        flags[394] = '\u0001';
        flags[418] = '\u0001';
        flags[424] = '\u0001';
        flags[427] = '\u0001';
        flags[432] = '\u0001';
        flags[445] = '\u0001';
        flags[456] = '\u0001';
        flags[460] = '\u0001';
        flags[484] = '\u0001';
        flags[485] = '\u0001';
        flags[496] = '\u0001';
        flags[498] = '\u0001';
        flags[505] = '\u0001';
        flags[509] = '\u0001';
        flags[515] = '\u0001';
        flags[520] = '\u0001';
        flags[558] = '\u0001';
        flags[564] = '\u0001';
        flags[571] = '\u0001';
        flags[598] = '\u0001';
        flags[600] = '\u0001';
        flags[614] = '\u0001';
        flags[620] = '\u0001';
        flags[641] = '\u0001';
        flags[648] = '\u0001';
        flags[656] = '\u0001';
        flags[678] = '\u0001';
        flags[700] = '\u0001';
        flags[717] = '\u0001';
        flags[720] = '\u0001';
        flags[729] = '\u0001';
        flags[735] = '\u0001';
        flags[737] = '\u0001';
        flags[756] = '\u0001';
        flags[764] = '\u0001';
        flags[769] = '\u0001';
        flags[781] = '\u0001';
        flags[782] = '\u0001';
        flags[811] = '\u0001';
        flags[854] = '\u0001';
        flags[864] = '\u0001';
        flags[874] = '\u0001';
        flags[884] = '\u0001';
        flags[889] = '\u0001';
        flags[898] = '\u0001';
        flags[902] = '\u0001';
        flags[904] = '\u0001';
        flags[918] = '\u0001';
        flags[924] = '\u0001';
        flags[936] = '\u0001';
        flags[939] = '\u0001';
        flags[942] = '\u0001';
        flags[947] = '\u0001';
        flags[948] = '\u0001';
        flags[949] = '\u0001';
        flags[952] = '\u0001';
        flags[963] = '\u0001';
        flags[967] = '\u0001';
        flags[969] = '\u0001';
        flags[975] = '\u0001';
        flags[977] = '\u0001';
        flags[978] = '\u0001';
        flags[979] = '\u0001';
        flags[987] = '\u0001';
        flags[991] = '\u0001';
        flags[994] = '\u0001';
        flags[996] = '\u0001';
        flags[1005] = '\u0001';
        flags[1012] = '\u0001';
        flags[1020] = '\u0001';
        flags[1022] = '\u0001';
        flags[1026] = '\u0001';
        flags[1029] = '\u0001';
        flags[1035] = '\u0001';
        flags[1055] = '\u0001';
        flags[1056] = '\u0001';
        flags[1062] = '\u0001';
        flags[1063] = '\u0001';
        flags[1084] = '\u0001';
        flags[1111] = '\u0001';
        flags[1113] = '\u0001';
        flags[1120] = '\u0001';
        flags[1128] = '\u0001';
        flags[1139] = '\u0001';
        flags[1145] = '\u0001';
        flags[1168] = '\u0001';
        flags[1172] = '\u0001';
        flags[1178] = '\u0001';
        flags[1185] = '\u0001';
        flags[1188] = '\u0001';
        flags[1192] = '\u0001';
        flags[1209] = '\u0001';
        flags[1221] = '\u0001';
        flags[1228] = '\u0001';
        flags[1232] = '\u0001';
        flags[1233] = '\u0001';
        flags[1248] = '\u0001';
        flags[1249] = '\u0001';
        flags[1273] = '\u0001';
        flags[1281] = '\u0001';
        flags[1324] = '\u0001';
        flags[1330] = '\u0001';
        flags[1331] = '\u0001';
        flags[1336] = '\u0001';
        flags[1339] = '\u0001';
        flags[1346] = '\u0001';
        flags[1373] = '\u0001';
        flags[1375] = '\u0001';
        flags[1380] = '\u0001';
        flags[1385] = '\u0001';
        flags[1389] = '\u0001';
        flags[1396] = '\u0001';
        flags[1405] = '\u0001';
        flags[1406] = '\u0001';
        flags[1427] = '\u0001';
        flags[1440] = '\u0001';
        flags[1442] = '\u0001';
        flags[1446] = '\u0001';
        flags[1448] = '\u0001';
        flags[1450] = '\u0001';
        flags[1451] = '\u0001';
        flags[1454] = '\u0001';
        flags[1462] = '\u0001';
        flags[1473] = '\u0001';
        flags[1474] = '\u0001';
        flags[1477] = '\u0001';
        flags[1488] = '\u0001';
        flags[1489] = '\u0001';
        flags[1490] = '\u0001';
        flags[1497] = '\u0001';
        flags[1498] = '\u0001';
        flags[1504] = '\u0001';
        flags[1526] = '\u0001';
        flags[1534] = '\u0001';
        flags[1571] = '\u0001';
        flags[1583] = '\u0001';
        flags[1586] = '\u0001';
        flags[1611] = '\u0001';
        flags[1641] = '\u0001';
        flags[1642] = '\u0001';
        flags[1645] = '\u0001';
        flags[1669] = '\u0001';
        flags[1679] = '\u0001';
        flags[1683] = '\u0001';
        flags[1692] = '\u0001';
        flags[1694] = '\u0001';
        flags[1699] = '\u0001';
        flags[1700] = '\u0001';
        flags[1714] = '\u0001';
        flags[1716] = '\u0001';
        flags[1721] = '\u0001';
        flags[1740] = '\u0001';
        flags[1744] = '\u0001';
        flags[1754] = '\u0001';
        flags[1775] = '\u0001';
        flags[1794] = '\u0001';
        flags[1805] = '\u0001';
        flags[1816] = '\u0001';
        flags[1827] = '\u0001';
        flags[1829] = '\u0001';
        flags[1832] = '\u0001';
        flags[1835] = '\u0001';
        flags[1855] = '\u0001';
        flags[1863] = '\u0001';
        flags[1865] = '\u0001';
        flags[1885] = '\u0001';
        flags[1899] = '\u0001';
        flags[1905] = '\u0001';
        flags[1907] = '\u0001';
        flags[1913] = '\u0001';
        flags[1961] = '\u0001';
        flags[1968] = '\u0001';
        flags[1972] = '\u0001';
        flags[1977] = '\u0001';
        flags[1980] = '\u0001';
        flags[1985] = '\u0001';
        flags[2007] = '\u0001';
        flags[2008] = '\u0001';
        flags[2014] = '\u0001';
        flags[2026] = '\u0001';
        flags[2037] = '\u0001';
        flags[2043] = '\u0001';
        flags[2065] = '\u0001';
        flags[2080] = '\u0001';
        flags[2081] = '\u0001';
        flags[2083] = '\u0001';
        flags[2103] = '\u0001';
        flags[2125] = '\u0001';
        flags[2127] = '\u0001';
        flags[2128] = '\u0001';
        flags[2130] = '\u0001';
        flags[2132] = '\u0001';
        flags[2141] = '\u0001';
        flags[2145] = '\u0001';
        flags[2170] = '\u0001';
        flags[2171] = '\u0001';
        flags[2172] = '\u0001';
        flags[2185] = '\u0001';
        flags[2186] = '\u0001';
        flags[2187] = '\u0001';
        flags[2206] = '\u0001';
        flags[2212] = '\u0001';
        flags[2223] = '\u0001';
        flags[2225] = '\u0001';
        flags[2233] = '\u0001';
        flags[2262] = '\u0001';
        flags[2274] = '\u0001';
        flags[2285] = '\u0001';
        flags[2287] = '\u0001';
        flags[2289] = '\u0001';
        flags[2304] = '\u0001';
        flags[2325] = '\u0001';
        flags[2333] = '\u0001';
        flags[2354] = '\u0001';
        flags[2365] = '\u0001';
        flags[2367] = '\u0001';
        flags[2370] = '\u0001';
        flags[2371] = '\u0001';
        flags[2374] = '\u0001';
        flags[2388] = '\u0001';
        flags[2391] = '\u0001';
        flags[2395] = '\u0001';
        flags[2399] = '\u0001';
        flags[2407] = '\u0001';
        flags[2426] = '\u0001';
        flags[2430] = '\u0001';
        flags[2431] = '\u0001';
        flags[2440] = '\u0001';
        flags[2442] = '\u0001';
        flags[2445] = '\u0001';
        flags[2448] = '\u0001';
        flags[2460] = '\u0001';
        flags[2465] = '\u0001';
        flags[2471] = '\u0001';
        flags[2474] = '\u0001';
        flags[2484] = '\u0001';
        flags[2491] = '\u0001';
        flags[2494] = '\u0001';
        flags[2500] = '\u0001';
        flags[2504] = '\u0001';
        flags[2525] = '\u0001';
        flags[2526] = '\u0001';
        flags[2534] = '\u0001';
        flags[2543] = '\u0001';
        flags[2558] = '\u0001';
        flags[2578] = '\u0001';
        flags[2594] = '\u0001';
        flags[2598] = '\u0001';
        flags[2618] = '\u0001';
        flags[2624] = '\u0001';
        flags[2628] = '\u0001';
        flags[2631] = '\u0001';
        flags[2652] = '\u0001';
        flags[2655] = '\u0001';
        flags[2665] = '\u0001';
        flags[2668] = '\u0001';
        flags[2674] = '\u0001';
        flags[2675] = '\u0001';
        flags[2706] = '\u0001';
        flags[2713] = '\u0001';
        flags[2714] = '\u0001';
        flags[2727] = '\u0001';
        flags[2730] = '\u0001';
        flags[2736] = '\u0001';
        flags[2741] = '\u0001';
        flags[2742] = '\u0001';
        flags[2747] = '\u0001';
        flags[2763] = '\u0001';
        flags[2780] = '\u0001';
        flags[2784] = '\u0001';
        flags[2802] = '\u0001';
        flags[2803] = '\u0001';
        flags[2811] = '\u0001';
        flags[2818] = '\u0001';
        flags[2820] = '\u0001';
        flags[2821] = '\u0001';
        flags[2823] = '\u0001';
        flags[2826] = '\u0001';
        flags[2833] = '\u0001';
        flags[2847] = '\u0001';
        flags[2866] = '\u0001';
        flags[2933] = '\u0001';
        flags[2953] = '\u0001';
        flags[2964] = '\u0001';
        flags[2970] = '\u0001';
        flags[2975] = '\u0001';
        flags[2988] = '\u0001';
        flags[2992] = '\u0001';
        flags[2999] = '\u0001';
        flags[3000] = '\u0001';
        flags[3012] = '\u0001';
        flags[3017] = '\u0001';
        flags[3033] = '\u0001';
        flags[3051] = '\u0001';
        flags[3055] = '\u0001';
        flags[3056] = '\u0001';
        flags[3065] = '\u0001';
        flags[3074] = '\u0001';
        flags[3083] = '\u0001';
        flags[3085] = '\u0001';
        flags[3090] = '\u0001';
        flags[3098] = '\u0001';
        flags[3105] = '\u0001';
        flags[3108] = '\u0001';
        flags[3111] = '\u0001';
        flags[3114] = '\u0001';
        flags[3115] = '\u0001';
        flags[3116] = '\u0001';
        flags[3133] = '\u0001';
        flags[3141] = '\u0001';
        flags[3156] = '\u0001';
        flags[3161] = '\u0001';
        flags[3169] = '\u0001';
        flags[3171] = '\u0001';
        flags[3176] = '\u0001';
        flags[3179] = '\u0001';
        flags[3182] = '\u0001';
        flags[3185] = '\u0001';
        flags[3193] = '\u0001';
        flags[3198] = '\u0001';
        flags[3201] = '\u0001';
        flags[3202] = '\u0001';
        flags[3206] = '\u0001';
        flags[3208] = '\u0001';
        flags[3217] = '\u0001';
        flags[3222] = '\u0001';
        flags[3225] = '\u0001';
        flags[3232] = '\u0001';
        flags[3233] = '\u0001';
        flags[3243] = '\u0001';
        flags[3267] = '\u0001';
        flags[3278] = '\u0001';
        flags[3279] = '\u0001';
        flags[3283] = '\u0001';
        flags[3300] = '\u0001';
        flags[3312] = '\u0001';
        flags[3326] = '\u0001';
        flags[3341] = '\u0001';
        flags[3345] = '\u0001';
        flags[3349] = '\u0001';
        flags[3359] = '\u0001';
        flags[3371] = '\u0001';
        flags[3393] = '\u0001';
        flags[3396] = '\u0001';
        flags[3398] = '\u0001';
        flags[3402] = '\u0001';
        flags[3407] = '\u0001';
        flags[3432] = '\u0001';
        flags[3444] = '\u0001';
        flags[3446] = '\u0001';
        flags[3452] = '\u0001';
        flags[3456] = '\u0001';
        flags[3458] = '\u0001';
        flags[3472] = '\u0001';
        flags[3478] = '\u0001';
        flags[3486] = '\u0001';
        flags[3487] = '\u0001';
        flags[3498] = '\u0001';
        flags[3541] = '\u0001';
        flags[3543] = '\u0001';
        flags[3571] = '\u0001';
        flags[3583] = '\u0001';
        flags[3589] = '\u0001';
        flags[3603] = '\u0001';
        flags[3612] = '\u0001';
        flags[3614] = '\u0001';
        flags[3616] = '\u0001';
        flags[3619] = '\u0001';
        flags[3657] = '\u0001';
        flags[3658] = '\u0001';
        flags[3667] = '\u0001';
        flags[3678] = '\u0001';
        flags[3717] = '\u0001';
        flags[3737] = '\u0001';
        flags[3738] = '\u0001';
        flags[3740] = '\u0001';
        flags[3742] = '\u0001';
        flags[3770] = '\u0001';
        flags[3777] = '\u0001';
        flags[3778] = '\u0001';
        flags[3793] = '\u0001';
        flags[3813] = '\u0001';
        flags[3817] = '\u0001';
        flags[3829] = '\u0001';
        flags[3856] = '\u0001';
        flags[3861] = '\u0001';
        flags[3864] = '\u0001';
        flags[3884] = '\u0001';
        flags[3887] = '\u0001';
        flags[3902] = '\u0001';
        flags[3910] = '\u0001';
        flags[3912] = '\u0001';
        flags[3926] = '\u0001';
        flags[3927] = '\u0001';
        flags[3931] = '\u0001';
        flags[3952] = '\u0001';
        flags[3956] = '\u0001';
        flags[3963] = '\u0001';
        flags[3973] = '\u0001';
        flags[3979] = '\u0001';
        flags[3982] = '\u0001';
        flags[4004] = '\u0001';
        flags[4011] = '\u0001';
        flags[4022] = '\u0001';
        flags[4025] = '\u0001';
        flags[4055] = '\u0001';
        flags[4059] = '\u0001';
        flags[4085] = '\u0001';
        flags[4105] = '\u0001';
        flags[4107] = '\u0001';
        flags[4114] = '\u0001';
        flags[4142] = '\u0001';
        flags[4162] = '\u0001';
        flags[4168] = '\u0001';
        flags[4190] = '\u0001';
        flags[4218] = '\u0001';
        flags[4223] = '\u0001';
        flags[4227] = '\u0001';
        flags[4230] = '\u0001';
        flags[4249] = '\u0001';
        flags[4285] = '\u0001';
        flags[4301] = '\u0001';
        flags[4340] = '\u0001';
        flags[4345] = '\u0001';
        flags[4347] = '\u0001';
        flags[4348] = '\u0001';
        flags[4364] = '\u0001';
        flags[4366] = '\u0001';
        flags[4389] = '\u0001';
        flags[4429] = '\u0001';
        flags[4432] = '\u0001';
        flags[4433] = '\u0001';
        flags[4444] = '\u0001';
        flags[4449] = '\u0001';
        flags[4451] = '\u0001';
        flags[4466] = '\u0001';
        flags[4475] = '\u0001';
        flags[4483] = '\u0001';
        flags[4516] = '\u0001';
        flags[4519] = '\u0001';
        flags[4529] = '\u0001';
        flags[4538] = '\u0001';
        flags[4546] = '\u0001';
        flags[4548] = '\u0001';
        flags[4571] = '\u0001';
        flags[4643] = '\u0001';
        flags[4657] = '\u0001';
        flags[4682] = '\u0001';
        flags[4725] = '\u0001';
        flags[4727] = '\u0001';
        flags[4734] = '\u0001';
        flags[4766] = '\u0001';
        flags[4772] = '\u0001';
        flags[4775] = '\u0001';
        flags[4787] = '\u0001';
        flags[4823] = '\u0001';
        flags[4830] = '\u0001';
        flags[4835] = '\u0001';
        flags[4839] = '\u0001';
        flags[4840] = '\u0001';
        flags[4841] = '\u0001';
        flags[4861] = '\u0001';
        flags[4871] = '\u0001';
        flags[4876] = '\u0001';
        flags[4889] = '\u0001';
        flags[4898] = '\u0001';
        flags[4912] = '\u0001';
        flags[4925] = '\u0001';
        flags[4930] = '\u0001';
        flags[4944] = '\u0001';
        flags[4953] = '\u0001';
        flags[4956] = '\u0001';
        flags[4960] = '\u0001';
        flags[4964] = '\u0001';
        flags[4975] = '\u0001';
        flags[4989] = '\u0001';
        flags[4993] = '\u0001';
        flags[4999] = '\u0001';
        flags[5013] = '\u0001';
        flags[5016] = '\u0001';
        flags[5017] = '\u0001';
        flags[5020] = '\u0001';
        flags[5047] = '\u0001';
        flags[5049] = '\u0001';
        flags[5056] = '\u0001';
        flags[5071] = '\u0001';
        flags[5072] = '\u0001';
        flags[5075] = '\u0001';
        flags[5082] = '\u0001';
        flags[5090] = '\u0001';
        flags[5164] = '\u0001';
        flags[5177] = '\u0001';
        flags[5196] = '\u0001';
        flags[5224] = '\u0001';
        flags[5250] = '\u0001';
        flags[5253] = '\u0001';
        flags[5264] = '\u0001';
        flags[5284] = '\u0001';
        flags[5286] = '\u0001';
        flags[5315] = '\u0001';
        flags[5333] = '\u0001';
        flags[5343] = '\u0001';
        flags[5349] = '\u0001';
        flags[5400] = '\u0001';
        flags[5422] = '\u0001';
        flags[5425] = '\u0001';
        flags[5429] = '\u0001';
        flags[5431] = '\u0001';
        flags[5476] = '\u0001';
        flags[5484] = '\u0001';
        flags[5497] = '\u0001';
        flags[5503] = '\u0001';
        flags[5515] = '\u0001';
        flags[5569] = '\u0001';
        flags[5585] = '\u0001';
        flags[5598] = '\u0001';
        flags[5602] = '\u0001';
        flags[5606] = '\u0001';
        flags[5624] = '\u0001';
        flags[5627] = '\u0001';
        flags[5639] = '\u0001';
        flags[5682] = '\u0001';
        flags[5688] = '\u0001';
        flags[5690] = '\u0001';
        flags[5691] = '\u0001';
        flags[5722] = '\u0001';
        flags[5745] = '\u0001';
        flags[5756] = '\u0001';
        flags[5773] = '\u0001';
        flags[5807] = '\u0001';
        flags[5812] = '\u0001';
        flags[5814] = '\u0001';
        flags[5824] = '\u0001';
        flags[5843] = '\u0001';
        flags[5853] = '\u0001';
        flags[5857] = '\u0001';
        flags[5861] = '\u0001';
        flags[5863] = '\u0001';
        flags[5866] = '\u0001';
        flags[5898] = '\u0001';
        flags[5905] = '\u0001';
        flags[5919] = '\u0001';
        flags[5940] = '\u0001';
        flags[5941] = '\u0001';
        flags[5983] = '\u0001';
        flags[5995] = '\u0001';
        flags[5997] = '\u0001';
        flags[6021] = '\u0001';
        flags[6022] = '\u0001';
        flags[6024] = '\u0001';
        flags[6025] = '\u0001';
        flags[6027] = '\u0001';
        flags[6069] = '\u0001';
        flags[6078] = '\u0001';
        flags[6097] = '\u0001';
        flags[6100] = '\u0001';
        flags[6115] = '\u0001';
        flags[6143] = '\u0001';
        flags[6168] = '\u0001';
        flags[6174] = '\u0001';
        flags[6179] = '\u0001';
        flags[6192] = '\u0001';
        flags[6212] = '\u0001';
        flags[6216] = '\u0001';
        flags[6219] = '\u0001';
        flags[6227] = '\u0001';
        flags[6231] = '\u0001';
        flags[6243] = '\u0001';
        flags[6251] = '\u0001';
        flags[6259] = '\u0001';
        flags[6269] = '\u0001';
        flags[6277] = '\u0001';
        flags[6286] = '\u0001';
        flags[6290] = '\u0001';
        flags[6298] = '\u0001';
        flags[6308] = '\u0001';
        flags[6317] = '\u0001';
        flags[6323] = '\u0001';
        flags[6326] = '\u0001';
        flags[6335] = '\u0001';
        flags[6349] = '\u0001';
        flags[6350] = '\u0001';
        flags[6402] = '\u0001';
        flags[6412] = '\u0001';
        flags[6414] = '\u0001';
        flags[6422] = '\u0001';
        flags[6425] = '\u0001';
        flags[6430] = '\u0001';
        flags[6437] = '\u0001';
        flags[6468] = '\u0001';
        flags[6497] = '\u0001';
        flags[6498] = '\u0001';
        flags[6503] = '\u0001';
        flags[6507] = '\u0001';
        flags[6543] = '\u0001';
        flags[6560] = '\u0001';
        flags[6564] = '\u0001';
        flags[6572] = '\u0001';
        flags[6591] = '\u0001';
        flags[6614] = '\u0001';
        flags[6615] = '\u0001';
        flags[6649] = '\u0001';
        flags[6654] = '\u0001';
        flags[6656] = '\u0001';
        flags[6657] = '\u0001';
        flags[6658] = '\u0001';
        flags[6659] = '\u0001';
        flags[6660] = '\u0001';
        flags[6669] = '\u0001';
        flags[6672] = '\u0001';
        flags[6683] = '\u0001';
        flags[6686] = '\u0001';
        flags[6710] = '\u0001';
        flags[6711] = '\u0001';
        flags[6718] = '\u0001';
        flags[6727] = '\u0001';
        flags[6730] = '\u0001';
        flags[6741] = '\u0001';
        flags[6742] = '\u0001';
        flags[6749] = '\u0001';
        flags[6757] = '\u0001';
        flags[6788] = '\u0001';
        flags[6792] = '\u0001';
        flags[6822] = '\u0001';
        flags[6838] = '\u0001';
        flags[6841] = '\u0001';
        flags[6845] = '\u0001';
        flags[6851] = '\u0001';
        flags[6853] = '\u0001';
        flags[6858] = '\u0001';
        flags[6912] = '\u0001';
        flags[6913] = '\u0001';
        flags[6914] = '\u0001';
        flags[6915] = '\u0001';
        flags[6921] = '\u0001';
        flags[6936] = '\u0001';
        flags[6937] = '\u0001';
        flags[6938] = '\u0001';
        flags[6939] = '\u0001';
        flags[6956] = '\u0001';
        flags[6966] = '\u0001';
        flags[6974] = '\u0001';
        flags[6979] = '\u0001';
        flags[6982] = '\u0001';
        flags[6997] = '\u0001';
        flags[7009] = '\u0001';
        flags[7012] = '\u0001';
        flags[7015] = '\u0001';
        flags[7026] = '\u0001';
        flags[7027] = '\u0001';
        flags[7040] = '\u0001';
        flags[7045] = '\u0001';
        flags[7050] = '\u0001';
        flags[7064] = '\u0001';
        flags[7071] = '\u0001';
        flags[7074] = '\u0001';
        flags[7090] = '\u0001';
        flags[7104] = '\u0001';
        flags[7121] = '\u0001';
        flags[7125] = '\u0001';
        flags[7126] = '\u0001';
        flags[7137] = '\u0001';
        flags[7145] = '\u0001';
        flags[7161] = '\u0001';
        flags[7162] = '\u0001';
        flags[7171] = '\u0001';
        flags[7180] = '\u0001';
        flags[7194] = '\u0001';
        flags[7196] = '\u0001';
        flags[7211] = '\u0001';
        flags[7212] = '\u0001';
        flags[7213] = '\u0001';
        flags[7219] = '\u0001';
        flags[7235] = '\u0001';
        flags[7237] = '\u0001';
        flags[7244] = '\u0001';
        flags[7250] = '\u0001';
        flags[7251] = '\u0001';
        flags[7255] = '\u0001';
        flags[7267] = '\u0001';
        flags[7269] = '\u0001';
        flags[7281] = '\u0001';
        flags[7284] = '\u0001';
        flags[7290] = '\u0001';
        flags[7298] = '\u0001';
        flags[7306] = '\u0001';
        flags[7311] = '\u0001';
        flags[7321] = '\u0001';
        flags[7325] = '\u0001';
        flags[7335] = '\u0001';
        flags[7339] = '\u0001';
        flags[7345] = '\u0001';
        flags[7346] = '\u0001';
        flags[7349] = '\u0001';
        flags[7358] = '\u0001';
        flags[7368] = '\u0001';
        flags[7369] = '\u0001';
        flags[7380] = '\u0001';
        flags[7384] = '\u0001';
        flags[7414] = '\u0001';
        flags[7429] = '\u0001';
        flags[7453] = '\u0001';
        flags[7477] = '\u0001';
        flags[7506] = '\u0001';
        flags[7511] = '\u0001';
        flags[7535] = '\u0001';
        flags[7540] = '\u0001';
        flags[7644] = '\u0001';
        flags[7649] = '\u0001';
        flags[7658] = '\u0001';
        flags[7674] = '\u0001';
        flags[7708] = '\u0001';
        flags[7729] = '\u0001';
        flags[7733] = '\u0001';
        flags[7735] = '\u0001';
        flags[7737] = '\u0001';
        flags[7738] = '\u0001';
        flags[7741] = '\u0001';
        flags[7753] = '\u0001';
        flags[7768] = '\u0001';
        flags[7770] = '\u0001';
        flags[7790] = '\u0001';
        flags[7797] = '\u0001';
        flags[7801] = '\u0001';
        flags[7807] = '\u0001';
        flags[7839] = '\u0001';
        flags[7842] = '\u0001';
        flags[7855] = '\u0001';
        flags[7858] = '\u0001';
        flags[7883] = '\u0001';
        flags[7886] = '\u0001';
        flags[7903] = '\u0001';
        flags[7914] = '\u0001';
        flags[7935] = '\u0001';
        flags[7938] = '\u0001';
        flags[7941] = '\u0001';
        flags[7942] = '\u0001';
        flags[7972] = '\u0001';
        flags[7974] = '\u0001';
        flags[8014] = '\u0001';
        flags[8023] = '\u0001';
        flags[8027] = '\u0001';
        flags[8028] = '\u0001';
        flags[8049] = '\u0001';
        flags[8050] = '\u0001';
        flags[8065] = '\u0001';
        flags[8079] = '\u0001';
        flags[8086] = '\u0001';
        flags[8100] = '\u0001';
        flags[8101] = '\u0001';
        flags[8113] = '\u0001';
        flags[8121] = '\u0001';
        flags[8190] = '\u0001';
        flags[8194] = '\u0001';
        flags[8196] = '\u0001';
        flags[8202] = '\u0001';
        flags[8207] = '\u0001';
        flags[8213] = '\u0001';
        flags[8216] = '\u0001';
        flags[8234] = '\u0001';
        flags[8271] = '\u0001';
        flags[8272] = '\u0001';
        flags[8281] = '\u0001';
        flags[8310] = '\u0001';
        flags[8316] = '\u0001';
        flags[8326] = '\u0001';
        flags[8331] = '\u0001';
        flags[8346] = '\u0001';
        flags[8373] = '\u0001';
        flags[8376] = '\u0001';
        flags[8379] = '\u0001';
        flags[8410] = '\u0001';
        flags[8411] = '\u0001';
        flags[8413] = '\u0001';
        flags[8418] = '\u0001';
        flags[8425] = '\u0001';
        flags[8442] = '\u0001';
        flags[8452] = '\u0001';
        flags[8459] = '\u0001';
        flags[8460] = '\u0001';
        flags[8470] = '\u0001';
        flags[8471] = '\u0001';
        flags[8484] = '\u0001';
        flags[8500] = '\u0001';
        flags[8509] = '\u0001';
        flags[8516] = '\u0001';
        flags[8534] = '\u0001';
        flags[8540] = '\u0001';
        flags[8564] = '\u0001';
        flags[8569] = '\u0001';
        flags[8577] = '\u0001';
        flags[8586] = '\u0001';
        flags[8605] = '\u0001';
        flags[8607] = '\u0001';
        flags[8629] = '\u0001';
        flags[8635] = '\u0001';
        flags[8638] = '\u0001';
        flags[8659] = '\u0001';
        flags[8665] = '\u0001';
        flags[8666] = '\u0001';
        flags[8696] = '\u0001';
        flags[8707] = '\u0001';
        flags[8734] = '\u0001';
        flags[8748] = '\u0001';
        flags[8779] = '\u0001';
        flags[8781] = '\u0001';
        flags[8784] = '\u0001';
        flags[8788] = '\u0001';
        flags[8807] = '\u0001';
        flags[8812] = '\u0001';
        flags[8823] = '\u0001';
        flags[8825] = '\u0001';
        flags[8830] = '\u0001';
        flags[8831] = '\u0001';
        flags[8833] = '\u0001';
        flags[8841] = '\u0001';
        flags[8843] = '\u0001';
        flags[8847] = '\u0001';
        flags[8864] = '\u0001';
        flags[8867] = '\u0001';
        flags[8869] = '\u0001';
        flags[8870] = '\u0001';
        flags[8871] = '\u0001';
        flags[8891] = '\u0001';
        flags[8892] = '\u0001';
        flags[8893] = '\u0001';
        flags[8896] = '\u0001';
        flags[8900] = '\u0001';
        flags[8908] = '\u0001';
        flags[8912] = '\u0001';
        flags[8917] = '\u0001';
        flags[8918] = '\u0001';
        flags[8945] = '\u0001';
        flags[8949] = '\u0001';
        flags[8958] = '\u0001';
        flags[8965] = '\u0001';
        flags[8989] = '\u0001';
        flags[9001] = '\u0001';
        flags[9003] = '\u0001';
        flags[9004] = '\u0001';
        flags[9011] = '\u0001';
        flags[9012] = '\u0001';
        flags[9013] = '\u0001';
        flags[9019] = '\u0001';
        flags[9029] = '\u0001';
        flags[9034] = '\u0001';
        flags[9039] = '\u0001';
        flags[9041] = '\u0001';
        flags[9067] = '\u0001';
        flags[9073] = '\u0001';
        flags[9075] = '\u0001';
        flags[9077] = '\u0001';
        flags[9078] = '\u0001';
        flags[9079] = '\u0001';
        flags[9082] = '\u0001';
        flags[9084] = '\u0001';
        flags[9086] = '\u0001';
        flags[9096] = '\u0001';
        flags[9100] = '\u0001';
        flags[9102] = '\u0001';
        flags[9105] = '\u0001';
        flags[9110] = '\u0001';
        flags[9112] = '\u0001';
        flags[9122] = '\u0001';
        flags[9123] = '\u0001';
        flags[9133] = '\u0001';
        flags[9140] = '\u0001';
        flags[9143] = '\u0001';
        flags[9146] = '\u0001';
        flags[9169] = '\u0001';
        flags[9181] = '\u0001';
        flags[9195] = '\u0001';
        flags[9205] = '\u0001';
        flags[9216] = '\u0001';
        flags[9225] = '\u0001';
        flags[9230] = '\u0001';
        flags[9231] = '\u0001';
        flags[9237] = '\u0001';
        flags[9238] = '\u0001';
        flags[9239] = '\u0001';
        flags[9252] = '\u0001';
        flags[9259] = '\u0001';
        flags[9262] = '\u0001';
        flags[9280] = '\u0001';
        flags[9296] = '\u0001';
        flags[9301] = '\u0001';
        flags[9303] = '\u0001';
        flags[9308] = '\u0001';
        flags[9318] = '\u0001';
        flags[9346] = '\u0001';
        flags[9351] = '\u0001';
        flags[9359] = '\u0001';
        flags[9364] = '\u0001';
        flags[9375] = '\u0001';
        flags[9389] = '\u0001';
        flags[9394] = '\u0001';
        flags[9421] = '\u0001';
        flags[9442] = '\u0001';
        flags[9474] = '\u0001';
        flags[9488] = '\u0001';
        flags[9512] = '\u0001';
        flags[9514] = '\u0001';
        flags[9515] = '\u0001';
        flags[9516] = '\u0001';
        flags[9528] = '\u0001';
        flags[9529] = '\u0001';
        flags[9537] = '\u0001';
        flags[9544] = '\u0001';
        flags[9551] = '\u0001';
        flags[9585] = '\u0001';
        flags[9588] = '\u0001';
        flags[9612] = '\u0001';
        flags[9615] = '\u0001';
        flags[9624] = '\u0001';
        flags[9628] = '\u0001';
        flags[9630] = '\u0001';
        flags[9639] = '\u0001';
        flags[9642] = '\u0001';
        flags[9658] = '\u0001';
        flags[9673] = '\u0001';
        flags[9678] = '\u0001';
        flags[9680] = '\u0001';
        flags[9685] = '\u0001';
        flags[9697] = '\u0001';
        flags[9698] = '\u0001';
        flags[9700] = '\u0001';
        flags[9702] = '\u0001';
        flags[9711] = '\u0001';
        flags[9715] = '\u0001';
        flags[9719] = '\u0001';
        flags[9721] = '\u0001';
        flags[9723] = '\u0001';
        flags[9730] = '\u0001';
        flags[9745] = '\u0001';
        flags[9746] = '\u0001';
        flags[9748] = '\u0001';
        flags[9749] = '\u0001';
        flags[9751] = '\u0001';
        flags[9753] = '\u0001';
        flags[9756] = '\u0001';
        flags[9758] = '\u0001';
        flags[9759] = '\u0001';
        flags[9783] = '\u0001';
        flags[9784] = '\u0001';
        flags[9785] = '\u0001';
        flags[9795] = '\u0001';
        flags[9797] = '\u0001';
        flags[9799] = '\u0001';
        flags[9800] = '\u0001';
        flags[9801] = '\u0001';
        flags[9811] = '\u0001';
        flags[9814] = '\u0001';
        flags[9821] = '\u0001';
        flags[9824] = '\u0001';
        flags[9829] = '\u0001';
        flags[9832] = '\u0001';
        flags[9835] = '\u0001';
        flags[9836] = '\u0001';
        flags[9844] = '\u0001';
        flags[9846] = '\u0001';
        flags[9850] = '\u0001';
        flags[9858] = '\u0001';
        flags[9868] = '\u0001';
        flags[9869] = '\u0001';
        flags[9881] = '\u0001';
        flags[9883] = '\u0001';
        flags[9892] = '\u0001';
        flags[9908] = '\u0001';
        flags[9913] = '\u0001';
        flags[9928] = '\u0001';
        flags[9932] = '\u0001';
        flags[9936] = '\u0001';
        flags[9939] = '\u0001';
        flags[9959] = '\u0001';
        flags[9968] = '\u0001';
        flags[9969] = '\u0001';
        flags[9970] = '\u0001';
        flags[9976] = '\u0001';
        flags[9989] = '\u0001';
        flags[9998] = '\u0001';
        flags[10009] = '\u0001';
        flags[10014] = '\u0001';
        flags[10050] = '\u0001';
        flags[10054] = '\u0001';
        flags[10058] = '\u0001';
        flags[10061] = '\u0001';
        flags[10065] = '\u0001';
        flags[10067] = '\u0001';
        flags[10069] = '\u0001';
        flags[10080] = '\u0001';
        flags[10093] = '\u0001';
        flags[10094] = '\u0001';
        flags[10098] = '\u0001';
        flags[10106] = '\u0001';
        flags[10115] = '\u0001';
        flags[10125] = '\u0001';
        flags[10126] = '\u0001';
        flags[10130] = '\u0001';
        flags[10142] = '\u0001';
        flags[10164] = '\u0001';
        flags[10179] = '\u0001';
        flags[10184] = '\u0001';
        flags[10204] = '\u0001';
        flags[10242] = '\u0001';
        flags[10247] = '\u0001';
        flags[10284] = '\u0001';
        flags[10299] = '\u0001';
        flags[10304] = '\u0001';
        flags[10317] = '\u0001';
        flags[10319] = '\u0001';
        flags[10321] = '\u0001';
        flags[10324] = '\u0001';
        flags[10342] = '\u0001';
        flags[10343] = '\u0001';
        flags[10351] = '\u0001';
        flags[10355] = '\u0001';
        flags[10358] = '\u0001';
        flags[10362] = '\u0001';
        flags[10384] = '\u0001';
        flags[10401] = '\u0001';
        flags[10405] = '\u0001';
        flags[10423] = '\u0001';
        flags[10444] = '\u0001';
        flags[10454] = '\u0001';
        flags[10457] = '\u0001';
        flags[10508] = '\u0001';
        flags[10510] = '\u0001';
        flags[10532] = '\u0001';
        flags[10534] = '\u0001';
        flags[10539] = '\u0001';
        flags[10563] = '\u0001';
        flags[10584] = '\u0001';
        flags[10610] = '\u0001';
        flags[10615] = '\u0001';
        flags[10616] = '\u0001';
        flags[10618] = '\u0001';
        flags[10619] = '\u0001';
        flags[10648] = '\u0001';
        flags[10671] = '\u0001';
        flags[10681] = '\u0001';
        flags[10686] = '\u0001';
        flags[10691] = '\u0001';
        flags[10693] = '\u0001';
        flags[10699] = '\u0001';
        flags[10717] = '\u0001';
        flags[10726] = '\u0001';
        flags[10740] = '\u0001';
        flags[10750] = '\u0001';
        flags[10760] = '\u0001';
        flags[10776] = '\u0001';
        flags[10780] = '\u0001';
        flags[10782] = '\u0001';
        flags[10809] = '\u0001';
        flags[10812] = '\u0001';
        flags[10813] = '\u0001';
        flags[10818] = '\u0001';
        flags[10820] = '\u0001';
        flags[10823] = '\u0001';
        flags[10827] = '\u0001';
        flags[10833] = '\u0001';
        flags[10835] = '\u0001';
        flags[10836] = '\u0001';
        flags[10854] = '\u0001';
        flags[10874] = '\u0001';
        flags[10881] = '\u0001';
        flags[10888] = '\u0001';
        flags[10893] = '\u0001';
        flags[10927] = '\u0001';
        flags[10929] = '\u0001';
        flags[10934] = '\u0001';
        flags[10936] = '\u0001';
        flags[10937] = '\u0001';
        flags[10951] = '\u0001';
        flags[10962] = '\u0001';
        flags[10963] = '\u0001';
        flags[10967] = '\u0001';
        flags[10968] = '\u0001';
        flags[10980] = '\u0001';
        flags[10990] = '\u0001';
        flags[10992] = '\u0001';
        flags[10993] = '\u0001';
        flags[10997] = '\u0001';
        flags[11014] = '\u0001';
        flags[11054] = '\u0001';
        flags[11058] = '\u0001';
        flags[11059] = '\u0001';
        flags[11060] = '\u0001';
        flags[11062] = '\u0001';
        flags[11067] = '\u0001';
        flags[11096] = '\u0001';
        flags[11097] = '\u0001';
        flags[11106] = '\u0001';
        flags[11121] = '\u0001';
        flags[11134] = '\u0001';
        flags[11136] = '\u0001';
        flags[11139] = '\u0001';
        flags[11142] = '\u0001';
        flags[11143] = '\u0001';
        flags[11153] = '\u0001';
        flags[11161] = '\u0001';
        flags[11165] = '\u0001';
        flags[11167] = '\u0001';
        flags[11173] = '\u0001';
        flags[11177] = '\u0001';
        flags[11204] = '\u0001';
        flags[11206] = '\u0001';
        flags[11212] = '\u0001';
        flags[11220] = '\u0001';
        flags[11234] = '\u0001';
        flags[11249] = '\u0001';
        flags[11252] = '\u0001';
        flags[11270] = '\u0001';
        flags[11306] = '\u0001';
        flags[11309] = '\u0001';
        flags[11322] = '\u0001';
        flags[11326] = '\u0001';
        flags[11331] = '\u0001';
        flags[11333] = '\u0001';
        flags[11337] = '\u0001';
        flags[11365] = '\u0001';
        flags[11389] = '\u0001';
        flags[11395] = '\u0001';
        flags[11409] = '\u0001';
        flags[11411] = '\u0001';
        flags[11451] = '\u0001';
        flags[11452] = '\u0001';
        flags[11459] = '\u0001';
        flags[11464] = '\u0001';
        flags[11465] = '\u0001';
        flags[11471] = '\u0001';
        flags[11475] = '\u0001';
        flags[11482] = '\u0001';
        flags[11483] = '\u0001';
        flags[11484] = '\u0001';
        flags[11485] = '\u0001';
        flags[11490] = '\u0001';
        flags[11495] = '\u0001';
        flags[11497] = '\u0001';
        flags[11518] = '\u0001';
        flags[11532] = '\u0001';
        flags[11551] = '\u0001';
        flags[11559] = '\u0001';
        flags[11561] = '\u0001';
        flags[11577] = '\u0001';
        flags[11586] = '\u0001';
        flags[11587] = '\u0001';
        flags[11605] = '\u0001';
        flags[11618] = '\u0001';
        flags[11628] = '\u0001';
        flags[11631] = '\u0001';
        flags[11643] = '\u0001';
        flags[11666] = '\u0001';
        flags[11682] = '\u0001';
        flags[11683] = '\u0001';
        flags[11698] = '\u0001';
        flags[11727] = '\u0001';
        flags[11728] = '\u0001';
        flags[11756] = '\u0001';
        flags[11770] = '\u0001';
        flags[11772] = '\u0001';
        flags[11794] = '\u0001';
        flags[11797] = '\u0001';
        flags[11803] = '\u0001';
        flags[11829] = '\u0001';
        flags[11842] = '\u0001';
        flags[11844] = '\u0001';
        flags[11857] = '\u0001';
        flags[11862] = '\u0001';
        flags[11869] = '\u0001';
        flags[11885] = '\u0001';
        flags[11888] = '\u0001';
        flags[11892] = '\u0001';
        flags[11899] = '\u0001';
        flags[11900] = '\u0001';
        flags[11902] = '\u0001';
        flags[11907] = '\u0001';
        flags[11910] = '\u0001';
        flags[11918] = '\u0001';
        flags[11932] = '\u0001';
        flags[11942] = '\u0001';
        flags[11948] = '\u0001';
        flags[11960] = '\u0001';
        flags[11970] = '\u0001';
        flags[11971] = '\u0001';
        flags[11975] = '\u0001';
        flags[11977] = '\u0001';
        flags[11987] = '\u0001';
        flags[11994] = '\u0001';
        flags[12006] = '\u0001';
        flags[12013] = '\u0001';
        flags[12019] = '\u0001';
        flags[12021] = '\u0001';
        flags[12025] = '\u0001';
        flags[12028] = '\u0001';
        flags[12069] = '\u0001';
        flags[12109] = '\u0001';
        flags[12122] = '\u0001';
        flags[12125] = '\u0001';
        flags[12169] = '\u0001';
        flags[12171] = '\u0001';
        flags[12183] = '\u0001';
        flags[12196] = '\u0001';
        flags[12200] = '\u0001';
        flags[12203] = '\u0001';
        flags[12237] = '\u0001';
        flags[12239] = '\u0001';
        flags[12240] = '\u0001';
        flags[12243] = '\u0001';
        flags[12244] = '\u0001';
        flags[12252] = '\u0001';
        flags[12260] = '\u0001';
        flags[12261] = '\u0001';
        flags[12277] = '\u0001';
        flags[12285] = '\u0001';
        flags[12286] = '\u0001';
        flags[12295] = '\u0001';
        flags[12327] = '\u0001';
        flags[12379] = '\u0001';
        flags[12389] = '\u0001';
        flags[12391] = '\u0001';
        flags[12396] = '\u0001';
        flags[12398] = '\u0001';
        flags[12415] = '\u0001';
        flags[12430] = '\u0001';
        flags[12434] = '\u0001';
        flags[12447] = '\u0001';
        flags[12452] = '\u0001';
        flags[12460] = '\u0001';
        flags[12474] = '\u0001';
        flags[12487] = '\u0001';
        flags[12495] = '\u0001';
        flags[12511] = '\u0001';
        flags[12550] = '\u0001';
        flags[12599] = '\u0001';
        flags[12608] = '\u0001';
        flags[12609] = '\u0001';
        flags[12615] = '\u0001';
        flags[12622] = '\u0001';
        flags[12626] = '\u0001';
        flags[12627] = '\u0001';
        flags[12657] = '\u0001';
        flags[12664] = '\u0001';
        flags[12687] = '\u0001';
        flags[12691] = '\u0001';
        flags[12718] = '\u0001';
        flags[12724] = '\u0001';
        flags[12765] = '\u0001';
        flags[12775] = '\u0001';
        flags[12794] = '\u0001';
        flags[12802] = '\u0001';
        flags[12808] = '\u0001';
        flags[12829] = '\u0001';
        flags[12832] = '\u0001';
        flags[12837] = '\u0001';
        flags[12846] = '\u0001';
        flags[12847] = '\u0001';
        flags[12849] = '\u0001';
        flags[12860] = '\u0001';
        flags[12884] = '\u0001';
        flags[12891] = '\u0001';
        flags[12897] = '\u0001';
        flags[12898] = '\u0001';
        flags[12899] = '\u0001';
        flags[12902] = '\u0001';
        flags[12928] = '\u0001';
        flags[12959] = '\u0001';
        flags[12967] = '\u0001';
        flags[12983] = '\u0001';
        flags[12988] = '\u0001';
        flags[12989] = '\u0001';
        flags[13033] = '\u0001';
        flags[13036] = '\u0001';
        flags[13046] = '\u0001';
        flags[13059] = '\u0001';
        flags[13063] = '\u0001';
        flags[13068] = '\u0001';
        flags[13070] = '\u0001';
        flags[13074] = '\u0001';
        flags[13076] = '\u0001';
        flags[13079] = '\u0001';
        flags[13082] = '\u0001';
        flags[13098] = '\u0001';
        flags[13106] = '\u0001';
        flags[13108] = '\u0001';
        flags[13111] = '\u0001';
        flags[13122] = '\u0001';
        flags[13128] = '\u0001';
        flags[13142] = '\u0001';
        flags[13145] = '\u0001';
        flags[13146] = '\u0001';
        flags[13165] = '\u0001';
        flags[13180] = '\u0001';
        flags[13188] = '\u0001';
        flags[13203] = '\u0001';
        flags[13221] = '\u0001';
        flags[13226] = '\u0001';
        flags[13238] = '\u0001';
        flags[13249] = '\u0001';
        flags[13256] = '\u0001';
        flags[13284] = '\u0001';
        flags[13295] = '\u0001';
        flags[13302] = '\u0001';
        flags[13336] = '\u0001';
        flags[13338] = '\u0001';
        flags[13350] = '\u0001';
        flags[13353] = '\u0001';
        flags[13357] = '\u0001';
        flags[13374] = '\u0001';
        flags[13396] = '\u0001';
        flags[13410] = '\u0001';
        flags[13413] = '\u0001';
        flags[13430] = '\u0001';
        flags[13433] = '\u0001';
        flags[13435] = '\u0001';
        flags[13447] = '\u0001';
        flags[13478] = '\u0001';
        flags[13482] = '\u0001';
        flags[13503] = '\u0001';
        flags[13508] = '\u0001';
        flags[13514] = '\u0001';
        flags[13519] = '\u0001';
        flags[13520] = '\u0001';
        flags[13528] = '\u0001';
        flags[13538] = '\u0001';
        flags[13550] = '\u0001';
        flags[13559] = '\u0001';
        flags[13560] = '\u0001';
        flags[13564] = '\u0001';
        flags[13565] = '\u0001';
        flags[13567] = '\u0001';
        flags[13579] = '\u0001';
        flags[13592] = '\u0001';
        flags[13594] = '\u0001';
        flags[13597] = '\u0001';
        flags[13629] = '\u0001';
        flags[13655] = '\u0001';
        flags[13666] = '\u0001';
        flags[13670] = '\u0001';
        flags[13679] = '\u0001';
        flags[13701] = '\u0001';
        flags[13713] = '\u0001';
        flags[13724] = '\u0001';
        flags[13740] = '\u0001';
        flags[13758] = '\u0001';
        flags[13773] = '\u0001';
        flags[13805] = '\u0001';
        flags[13829] = '\u0001';
        flags[13844] = '\u0001';
        flags[13846] = '\u0001';
        flags[13848] = '\u0001';
        flags[13852] = '\u0001';
        flags[13856] = '\u0001';
        flags[13857] = '\u0001';
        flags[13860] = '\u0001';
        flags[13862] = '\u0001';
        flags[13870] = '\u0001';
        flags[13886] = '\u0001';
        flags[13896] = '\u0001';
        flags[13898] = '\u0001';
        flags[13907] = '\u0001';
        flags[13909] = '\u0001';
        flags[13912] = '\u0001';
        flags[13916] = '\u0001';
        flags[13922] = '\u0001';
        flags[13924] = '\u0001';
        flags[13938] = '\u0001';
        flags[13951] = '\u0001';
        flags[13952] = '\u0001';
        flags[13960] = '\u0001';
        flags[13970] = '\u0001';
        flags[13971] = '\u0001';
        flags[13974] = '\u0001';
        flags[13987] = '\u0001';
        flags[13997] = '\u0001';
        flags[14013] = '\u0001';
        flags[14014] = '\u0001';
        flags[14042] = '\u0001';
        flags[14046] = '\u0001';
        flags[14049] = '\u0001';
        flags[14050] = '\u0001';
        flags[14052] = '\u0001';
        flags[14053] = '\u0001';
        flags[14072] = '\u0001';
        flags[14083] = '\u0001';
        flags[14085] = '\u0001';
        flags[14096] = '\u0001';
        flags[14131] = '\u0001';
        flags[14136] = '\u0001';
        flags[14146] = '\u0001';
        flags[14155] = '\u0001';
        flags[14156] = '\u0001';
        flags[14162] = '\u0001';
        flags[14170] = '\u0001';
        flags[14175] = '\u0001';
        flags[14191] = '\u0001';
        flags[14192] = '\u0001';
        flags[14195] = '\u0001';
        flags[14231] = '\u0001';
        flags[14273] = '\u0001';
        flags[14294] = '\u0001';
        flags[14304] = '\u0001';
        flags[14318] = '\u0001';
        flags[14332] = '\u0001';
        flags[14338] = '\u0001';
        flags[14349] = '\u0001';
        flags[14351] = '\u0001';
        flags[14352] = '\u0001';
        flags[14356] = '\u0001';
        flags[14358] = '\u0001';
        flags[14376] = '\u0001';
        flags[14383] = '\u0001';
        flags[14402] = '\u0001';
        flags[14405] = '\u0001';
        flags[14444] = '\u0001';
        flags[14450] = '\u0001';
        flags[14482] = '\u0001';
        flags[14496] = '\u0001';
        flags[14509] = '\u0001';
        flags[14514] = '\u0001';
        flags[14575] = '\u0001';
        flags[14704] = '\u0001';
        flags[14705] = '\u0001';
        flags[14717] = '\u0001';
        flags[14726] = '\u0001';
        flags[14731] = '\u0001';
        flags[14732] = '\u0001';
        flags[14757] = '\u0001';
        flags[14761] = '\u0001';
        flags[14769] = '\u0001';
        flags[14785] = '\u0001';
        flags[14806] = '\u0001';
        flags[14810] = '\u0001';
        flags[14830] = '\u0001';
        flags[14837] = '\u0001';
        flags[14863] = '\u0001';
        flags[14872] = '\u0001';
        flags[14887] = '\u0001';
        flags[14893] = '\u0001';
        flags[14914] = '\u0001';
        flags[14917] = '\u0001';
        flags[14918] = '\u0001';
        flags[14927] = '\u0001';
        flags[14942] = '\u0001';
        flags[14944] = '\u0001';
        flags[14948] = '\u0001';
        flags[14958] = '\u0001';
        flags[14980] = '\u0001';
        flags[14983] = '\u0001';
        flags[14991] = '\u0001';
        flags[14992] = '\u0001';
        flags[15008] = '\u0001';
        flags[15022] = '\u0001';
        flags[15029] = '\u0001';
        flags[15039] = '\u0001';
        flags[15047] = '\u0001';
        flags[15078] = '\u0001';
        flags[15093] = '\u0001';
        flags[15103] = '\u0001';
        flags[15104] = '\u0001';
        flags[15140] = '\u0001';
        flags[15171] = '\u0001';
        flags[15175] = '\u0001';
        flags[15181] = '\u0001';
        flags[15188] = '\u0001';
        flags[15205] = '\u0001';
        flags[15223] = '\u0001';
        flags[15232] = '\u0001';
        flags[15239] = '\u0001';
        flags[15241] = '\u0001';
        flags[15242] = '\u0001';
        flags[15249] = '\u0001';
        flags[15252] = '\u0001';
        flags[15269] = '\u0001';
        flags[15271] = '\u0001';
        flags[15273] = '\u0001';
        flags[15292] = '\u0001';
        flags[15297] = '\u0001';
        flags[15302] = '\u0001';
        flags[15335] = '\u0001';
        flags[15388] = '\u0001';
        flags[15401] = '\u0001';
        flags[15403] = '\u0001';
        flags[15416] = '\u0001';
        flags[15421] = '\u0001';
        flags[15433] = '\u0001';
        flags[15463] = '\u0001';
        flags[15486] = '\u0001';
        flags[15504] = '\u0001';
        flags[15508] = '\u0001';
        flags[15516] = '\u0001';
        flags[15529] = '\u0001';
        flags[15535] = '\u0001';
        flags[15540] = '\u0001';
        flags[15578] = '\u0001';
        flags[15594] = '\u0001';
        flags[15628] = '\u0001';
        flags[15647] = '\u0001';
        flags[15661] = '\u0001';
        flags[15679] = '\u0001';
        flags[15683] = '\u0001';
        flags[15692] = '\u0001';
        flags[15693] = '\u0001';
        flags[15710] = '\u0001';
        flags[15714] = '\u0001';
        flags[15721] = '\u0001';
        flags[15745] = '\u0001';
        flags[15747] = '\u0001';
        flags[15760] = '\u0001';
        flags[15771] = '\u0001';
        flags[15776] = '\u0001';
        flags[15806] = '\u0001';
        flags[15842] = '\u0001';
        flags[15953] = '\u0001';
        flags[16027] = '\u0001';
        flags[16031] = '\u0001';
        flags[16045] = '\u0001';
        flags[16077] = '\u0001';
        flags[16084] = '\u0001';
        flags[16091] = '\u0001';
        flags[16105] = '\u0001';
        flags[16107] = '\u0001';
        flags[16114] = '\u0001';
        flags[16119] = '\u0001';
        flags[16131] = '\u0001';
        flags[16139] = '\u0001';
        flags[16140] = '\u0001';
        flags[16145] = '\u0001';
        flags[16146] = '\u0001';
        flags[16152] = '\u0001';
        flags[16156] = '\u0001';
        flags[16157] = '\u0001';
        flags[16250] = '\u0001';
        flags[16258] = '\u0001';
        flags[16294] = '\u0001';
        flags[16297] = '\u0001';
        flags[16320] = '\u0001';
        flags[16323] = '\u0001';
        flags[16340] = '\u0001';
        flags[16385] = '\u0001';
        flags[16424] = '\u0001';
        flags[16442] = '\u0001';
        flags[16454] = '\u0001';
        flags[16463] = '\u0001';
        flags[16488] = '\u0001';
        flags[16497] = '\u0001';
        flags[16501] = '\u0001';
        flags[16503] = '\u0001';
        flags[16510] = '\u0001';
        flags[16512] = '\u0001';
        flags[16551] = '\u0001';
        flags[16560] = '\u0001';
        flags[16566] = '\u0001';
        flags[16572] = '\u0001';
        flags[16579] = '\u0001';
        flags[16590] = '\u0001';
        flags[16602] = '\u0001';
        flags[16610] = '\u0001';
        flags[16612] = '\u0001';
        flags[16621] = '\u0001';
        flags[16626] = '\u0001';
        flags[16665] = '\u0001';
        flags[16685] = '\u0001';
        flags[16688] = '\u0001';
        flags[16705] = '\u0001';
        flags[16714] = '\u0001';
        flags[16732] = '\u0001';
        flags[16742] = '\u0001';
        flags[16743] = '\u0001';
        flags[16750] = '\u0001';
        flags[16787] = '\u0001';
        flags[16800] = '\u0001';
        flags[16805] = '\u0001';
        flags[16807] = '\u0001';
        flags[16819] = '\u0001';
        flags[16821] = '\u0001';
        flags[16822] = '\u0001';
        flags[16823] = '\u0001';
        flags[16824] = '\u0001';
        flags[16825] = '\u0001';
        flags[16826] = '\u0001';
        flags[16827] = '\u0001';
        flags[16828] = '\u0001';
        flags[16830] = '\u0001';
        flags[16833] = '\u0001';
        flags[16842] = '\u0001';
        flags[16844] = '\u0001';
        flags[16847] = '\u0001';
        flags[16848] = '\u0001';
        flags[16858] = '\u0001';
        flags[16889] = '\u0001';
        flags[16904] = '\u0001';
        flags[16914] = '\u0001';
        flags[16947] = '\u0001';
        flags[16951] = '\u0001';
        flags[16972] = '\u0001';
        flags[16982] = '\u0001';
        flags[16996] = '\u0001';
        flags[17004] = '\u0001';
        flags[17083] = '\u0001';
        flags[17092] = '\u0001';
        flags[17233] = '\u0001';
        flags[17244] = '\u0001';
        flags[17246] = '\u0001';
        flags[17255] = '\u0001';
        flags[17264] = '\u0001';
        flags[17270] = '\u0001';
        flags[17276] = '\u0001';
        flags[17292] = '\u0001';
        flags[17294] = '\u0001';
        flags[17321] = '\u0001';
        flags[17339] = '\u0001';
        flags[17348] = '\u0001';
        flags[17366] = '\u0001';
        flags[17375] = '\u0001';
        flags[17381] = '\u0001';
        flags[17398] = '\u0001';
        flags[17402] = '\u0001';
        flags[17406] = '\u0001';
        flags[17416] = '\u0001';
        flags[17422] = '\u0001';
        flags[17427] = '\u0001';
        flags[17448] = '\u0001';
        flags[17451] = '\u0001';
        flags[17461] = '\u0001';
        flags[17468] = '\u0001';
        flags[17473] = '\u0001';
        flags[17476] = '\u0001';
        flags[17493] = '\u0001';
        flags[17496] = '\u0001';
        flags[17501] = '\u0001';
        flags[17503] = '\u0001';
        flags[17506] = '\u0001';
        flags[17515] = '\u0001';
        flags[17518] = '\u0001';
        flags[17527] = '\u0001';
        flags[17537] = '\u0001';
        flags[17540] = '\u0001';
        flags[17545] = '\u0001';
        flags[17551] = '\u0001';
        flags[17582] = '\u0001';
        flags[17585] = '\u0001';
        flags[17594] = '\u0001';
        flags[17598] = '\u0001';
        flags[17599] = '\u0001';
        flags[17620] = '\u0001';
        flags[17627] = '\u0001';
        flags[17635] = '\u0001';
        flags[17637] = '\u0001';
        flags[17643] = '\u0001';
        flags[17644] = '\u0001';
        flags[17650] = '\u0001';
        flags[17651] = '\u0001';
        flags[17652] = '\u0001';
        flags[17654] = '\u0001';
        flags[17661] = '\u0001';
        flags[17667] = '\u0001';
        flags[17671] = '\u0001';
        flags[17708] = '\u0001';
        flags[17712] = '\u0001';
        flags[17713] = '\u0001';
        flags[17728] = '\u0001';
        flags[17729] = '\u0001';
        flags[17730] = '\u0001';
        flags[17731] = '\u0001';
        flags[17732] = '\u0001';
        flags[17733] = '\u0001';
        flags[17736] = '\u0001';
        flags[17759] = '\u0001';
        flags[17762] = '\u0001';
        flags[17766] = '\u0001';
        flags[17768] = '\u0001';
        flags[17769] = '\u0001';
        flags[17771] = '\u0001';
        flags[17774] = '\u0001';
        flags[17779] = '\u0001';
        flags[17780] = '\u0001';
        flags[17784] = '\u0001';
        flags[17789] = '\u0001';
        flags[17793] = '\u0001';
        flags[17796] = '\u0001';
        flags[17797] = '\u0001';
        flags[17798] = '\u0001';
        flags[17799] = '\u0001';
        flags[17808] = '\u0001';
        flags[17820] = '\u0001';
        flags[17824] = '\u0001';
        flags[17837] = '\u0001';
        flags[17848] = '\u0001';
        flags[17851] = '\u0001';
        flags[17853] = '\u0001';
        flags[17855] = '\u0001';
        flags[17862] = '\u0001';
        flags[17867] = '\u0001';
        flags[17875] = '\u0001';
        flags[17883] = '\u0001';
        flags[17888] = '\u0001';
        flags[17904] = '\u0001';
        flags[17905] = '\u0001';
        flags[17907] = '\u0001';
        flags[17908] = '\u0001';
        flags[17921] = '\u0001';
        flags[17924] = '\u0001';
        flags[17928] = '\u0001';
        flags[17943] = '\u0001';
        flags[17947] = '\u0001';
        flags[17949] = '\u0001';
        flags[17956] = '\u0001';
        flags[17957] = '\u0001';
        flags[17958] = '\u0001';
        flags[17959] = '\u0001';
        flags[17965] = '\u0001';
        flags[17982] = '\u0001';
        flags[17986] = '\u0001';
        flags[17987] = '\u0001';
        flags[17997] = '\u0001';
        flags[18004] = '\u0001';
        flags[18008] = '\u0001';
        flags[18011] = '\u0001';
        flags[18021] = '\u0001';
        flags[18023] = '\u0001';
        flags[18028] = '\u0001';
        flags[18041] = '\u0001';
        flags[18043] = '\u0001';
        flags[18053] = '\u0001';
        flags[18079] = '\u0001';
        flags[18082] = '\u0001';
        flags[18113] = '\u0001';
        flags[18115] = '\u0001';
        flags[18140] = '\u0001';
        flags[18166] = '\u0001';
        flags[18221] = '\u0001';
        flags[18247] = '\u0001';
        flags[18296] = '\u0001';
        flags[18303] = '\u0001';
        flags[18309] = '\u0001';
        flags[18326] = '\u0001';
        flags[18327] = '\u0001';
        flags[18329] = '\u0001';
        flags[18336] = '\u0001';
        flags[18342] = '\u0001';
        flags[18343] = '\u0001';
        flags[18461] = '\u0001';
        flags[18483] = '\u0001';
        flags[18488] = '\u0001';
        flags[18497] = '\u0001';
        flags[18501] = '\u0001';
        flags[18518] = '\u0001';
        flags[18537] = '\u0001';
        flags[18555] = '\u0001';
        flags[18561] = '\u0001';
        flags[18575] = '\u0001';
        flags[18582] = '\u0001';
        flags[18595] = '\u0001';
        flags[18597] = '\u0001';
        flags[18614] = '\u0001';
        flags[18621] = '\u0001';
        flags[18676] = '\u0001';
        flags[18691] = '\u0001';
        flags[18715] = '\u0001';
        flags[18721] = '\u0001';
        flags[18737] = '\u0001';
        flags[18742] = '\u0001';
        flags[18752] = '\u0001';
        flags[18753] = '\u0001';
        flags[18769] = '\u0001';
        flags[18773] = '\u0001';
        flags[18775] = '\u0001';
        flags[18781] = '\u0001';
        flags[18783] = '\u0001';
        flags[18797] = '\u0001';
        flags[18801] = '\u0001';
        flags[18823] = '\u0001';
        flags[18825] = '\u0001';
        flags[18843] = '\u0001';
        flags[18847] = '\u0001';
        flags[18865] = '\u0001';
        flags[18866] = '\u0001';
        flags[18868] = '\u0001';
        flags[18872] = '\u0001';
        flags[18874] = '\u0001';
        flags[18877] = '\u0001';
        flags[18878] = '\u0001';
        flags[18880] = '\u0001';
        flags[18882] = '\u0001';
        flags[18888] = '\u0001';
        flags[18898] = '\u0001';
        flags[18912] = '\u0001';
        flags[18918] = '\u0001';
        flags[18930] = '\u0001';
        flags[18933] = '\u0001';
        flags[18964] = '\u0001';
        flags[18965] = '\u0001';
        flags[18975] = '\u0001';
        flags[18979] = '\u0001';
        flags[18990] = '\u0001';
        flags[18995] = '\u0001';
        flags[19015] = '\u0001';
        flags[19019] = '\u0001';
        flags[19046] = '\u0001';
        flags[19048] = '\u0001';
        flags[19052] = '\u0001';
        flags[19061] = '\u0001';
        flags[19124] = '\u0001';
        flags[19127] = '\u0001';
        flags[19129] = '\u0001';
        flags[19139] = '\u0001';
        flags[19143] = '\u0001';
        flags[19144] = '\u0001';
        flags[19146] = '\u0001';
        flags[19150] = '\u0001';
        flags[19164] = '\u0001';
        flags[19166] = '\u0001';
        flags[19168] = '\u0001';
        flags[19169] = '\u0001';
        flags[19174] = '\u0001';
        flags[19180] = '\u0001';
        flags[19185] = '\u0001';
        flags[19189] = '\u0001';
        flags[19214] = '\u0001';
        flags[19225] = '\u0001';
        flags[19228] = '\u0001';
        flags[19255] = '\u0001';
        flags[19257] = '\u0001';
        flags[19259] = '\u0001';
        flags[19266] = '\u0001';
        flags[19274] = '\u0001';
        flags[19277] = '\u0001';
        flags[19293] = '\u0001';
        flags[19298] = '\u0001';
        flags[19299] = '\u0001';
        flags[19355] = '\u0001';
        flags[19364] = '\u0001';
        flags[19370] = '\u0001';
        flags[19384] = '\u0001';
        flags[19388] = '\u0001';
        flags[19396] = '\u0001';
        flags[19418] = '\u0001';
        flags[19424] = '\u0001';
        flags[19430] = '\u0001';
        flags[19445] = '\u0001';
        flags[19468] = '\u0001';
        flags[19472] = '\u0001';
        flags[19487] = '\u0001';
        flags[19489] = '\u0001';
        flags[19494] = '\u0001';
        flags[19503] = '\u0001';
        flags[19515] = '\u0001';
        flags[19516] = '\u0001';
        flags[19544] = '\u0001';
        flags[19548] = '\u0001';
        flags[19555] = '\u0001';
        flags[19564] = '\u0001';
        flags[19599] = '\u0001';
        flags[19634] = '\u0001';
        flags[19638] = '\u0001';
        flags[19642] = '\u0001';
        flags[19645] = '\u0001';
        flags[19671] = '\u0001';
        flags[19680] = '\u0001';
        flags[19682] = '\u0001';
        flags[19700] = '\u0001';
        flags[19711] = '\u0001';
        flags[19714] = '\u0001';
        flags[19721] = '\u0001';
        flags[19727] = '\u0001';
        flags[19732] = '\u0001';
        flags[19754] = '\u0001';
        flags[19757] = '\u0001';
        flags[19764] = '\u0001';
        flags[19769] = '\u0001';
        flags[19776] = '\u0001';
        flags[19792] = '\u0001';
        flags[19817] = '\u0001';
        flags[19839] = '\u0001';
        flags[19841] = '\u0001';
        flags[19843] = '\u0001';
        flags[19851] = '\u0001';
        flags[19853] = '\u0001';
        flags[19854] = '\u0001';
        flags[19855] = '\u0001';
        flags[19863] = '\u0001';
        flags[19869] = '\u0001';
        flags[19871] = '\u0001';
        flags[19888] = '\u0001';
        flags[19919] = '\u0001';
        flags[19933] = '\u0001';
        flags[19945] = '\u0001';
        flags[19953] = '\u0001';
        flags[19956] = '\u0001';
        flags[19978] = '\u0001';
        flags[19980] = '\u0001';
        flags[19984] = '\u0001';
        flags[19989] = '\u0001';
        flags[19995] = '\u0001';
        flags[19999] = '\u0001';
        flags[20000] = '\u0001';
        flags[20006] = '\u0001';
        flags[20015] = '\u0001';
        flags[20021] = '\u0001';
        flags[20026] = '\u0001';
        flags[20037] = '\u0001';
        flags[20047] = '\u0001';
        flags[20051] = '\u0001';
        flags[20061] = '\u0001';
        flags[20082] = '\u0001';
        flags[20091] = '\u0001';
        flags[20092] = '\u0001';
        flags[20226] = '\u0001';
        flags[20236] = '\u0001';
        flags[20246] = '\u0001';
        flags[20257] = '\u0001';
        flags[20276] = '\u0001';
        flags[20281] = '\u0001';
        flags[20292] = '\u0001';
        flags[20297] = '\u0001';
        flags[20302] = '\u0001';
        flags[20304] = '\u0001';
        flags[20333] = '\u0001';
        flags[20334] = '\u0001';
        flags[20348] = '\u0001';
        flags[20350] = '\u0001';
        flags[20355] = '\u0001';
        flags[20371] = '\u0001';
        flags[20389] = '\u0001';
        flags[20395] = '\u0001';
        flags[20413] = '\u0001';
        flags[20416] = '\u0001';
        flags[20425] = '\u0001';
        flags[20436] = '\u0001';
        flags[20476] = '\u0001';
        flags[20490] = '\u0001';
        flags[20492] = '\u0001';
        flags[20494] = '\u0001';
        flags[20504] = '\u0001';
        flags[20508] = '\u0001';
        flags[20511] = '\u0001';
        flags[20603] = '\u0001';
        flags[20609] = '\u0001';
        flags[20612] = '\u0001';
        flags[20613] = '\u0001';
        flags[20624] = '\u0001';
        flags[20629] = '\u0001';
        flags[20630] = '\u0001';
        flags[20632] = '\u0001';
        flags[20638] = '\u0001';
        flags[20642] = '\u0001';
        flags[20646] = '\u0001';
        flags[20648] = '\u0001';
        flags[20650] = '\u0001';
        flags[20652] = '\u0001';
        flags[20655] = '\u0001';
        flags[20657] = '\u0001';
        flags[20669] = '\u0001';
        flags[20671] = '\u0001';
        flags[20673] = '\u0001';
        flags[20678] = '\u0001';
        flags[20679] = '\u0001';
        flags[20706] = '\u0001';
        flags[20721] = '\u0001';
        flags[20728] = '\u0001';
        flags[20734] = '\u0001';
        flags[20738] = '\u0001';
        flags[20744] = '\u0001';
        flags[20759] = '\u0001';
        flags[20774] = '\u0001';
        flags[20775] = '\u0001';
        flags[20793] = '\u0001';
        flags[20804] = '\u0001';
        flags[20805] = '\u0001';
        flags[20816] = '\u0001';
        flags[20819] = '\u0001';
        flags[20826] = '\u0001';
        flags[20834] = '\u0001';
        flags[20841] = '\u0001';
        flags[20878] = '\u0001';
        flags[20895] = '\u0001';
        flags[20901] = '\u0001';
        nonCodeCharFlags = flags;
    }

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
        if (editorinfo != null && keyboardView != null && qwertyKeyboard == keyboardView.getKeyboard()) {
            EditorInfo editorinfo1 = getCurrentInputEditorInfo();
            int i = editorinfo1 == null ? 0 : (editorinfo1.inputType == InputType.TYPE_NULL ? 0 : getCurrentInputConnection().getCursorCapsMode(editorinfo.inputType));
            keyboardView.setShifted(capsLocked || i != 0);
            i = keyboardView.isShifted() ? 1 : 0;
            int j;
            if (capsLocked) {
                j = 2;
            } else {
                j = i;
            }
            qwertyKeyboard.setShiftIcon(getResources(), j);
        }
    }

    private void commitTyped(InputConnection inputconnection) {
        if (englishWordsEnabled && bestWord != null) {
            composingBuffer = new StringBuilder(bestWord);
        }
        if (composingBuffer.length() > 0) {
            inputconnection.commitText(composingBuffer, 1);
            composingBuffer.setLength(0);
            composer.reset();
            updateCandidates();
        }
    }

    private void setSuggestions(List list, boolean typedWordValid) {
        if (list != null && list.size() > 0) {
        	setCandidatesViewShown(true);
        } else if (isExtractViewShown()) {
            setCandidatesViewShown(true);
        }
        if (candidateView != null) {
            candidateView.setSuggestions(list, typedWordValid);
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
			inputstream.close();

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
    	return s.equals("HBKCBACFJHJHGGJC") || CodeUtil.serialType(s) == 1;
    }

    private static boolean isLetter(int i) {
    	return Character.isLetter(i);
    }

    public static void noOp() {
        return;
    }

    private void sendKey(int keyCode) {
        if (getCurrentInputConnection() != null) {
            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    private void sendKeyChar(int i) {
        switch (i) {
            default:
                if (i >= '0' && i <= '9') {
                    sendKey((i - '0') + KeyEvent.KEYCODE_0);
                } else {
                    getCurrentInputConnection().commitText(String.valueOf((char)i), 1);
                }
                return;
            case '\n':
                break;
        }
        sendKey(KeyEvent.KEYCODE_ENTER);
    }

    private boolean isWordSeparator(int i) {
        return wordSeparators.contains(String.valueOf((char) i));
    }

    private void updateCandidates() {
    	if (!completionsEnabled) {
            if (englishWordsEnabled) {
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
                setSuggestions(arraylist, flag1);

                if (list.size() > 0) {
                	if (flag && !flag1 && list.size() > 1) {
                		bestWord = (CharSequence)list.get(1);
                	} else {
                		bestWord = charsequence;
                	}

            		StringBuilder sb = new StringBuilder();
                	if (composer.isFirstCharCapitalized()) {
                		if (composer.isAllUpperCase()) {
                			for (int j = 0; j < bestWord.length(); j++) {
                				sb.append(Character.toUpperCase(bestWord.charAt(j)));
                			}
                		} else {
                            sb.append(Character.toUpperCase(bestWord.charAt(0)));
                            for (int j1 = 1; j1 < bestWord.length(); j1++) {
                            	sb.append(bestWord.charAt(j1));
                            }
                		}
                	} else {
                		sb = new StringBuilder(bestWord);
                	}
                	bestWord = sb;
                } else {
                	bestWord = null;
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
            sendKey(KeyEvent.KEYCODE_DEL);
        }
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    final void handleClose() {
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        keyboardView.closing();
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
    	if (!selectingText) {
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
    	layoutparams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    	window.setAttributes(layoutparams);
    	window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    	dialog.show();
    }


    private void loadSettings() {
    	SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	vibrateOnPress = sharedpreferences.getBoolean(vibratePrefKey, true);
    	soundOnPress = sharedpreferences.getBoolean(soundPrefKey, false);
    	keyPreview = sharedpreferences.getBoolean(previewPrefKey, false);

    	if (englishWordsFailed) {
    		englishWordsEnabled = false;
    		android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
    		editor.putBoolean(engWordPrefKey, englishWordsEnabled);
    		editor.commit();
    	} else {
    		englishWordsEnabled = sharedpreferences.getBoolean(engWordPrefKey, true);
    	}


    	int k = sharedpreferences.getString("q9_theme_select", "0").charAt(0);
    	int i = k - '0';
    	if (i != themeIndex) {
    		themeIndex = i;
    		keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(layoutIds[i],
                    null);
    		keyboardView.setLayoutMode(themeIndex);
    		keyboardView.setInputMethod(this);
   			keyboardView.setKeyboardMode(keyboardMode);
    		keyboardView.setKeyActionListener(this);
    		if (keyboardMode == 3) {
    			keyboardView.setModeSwitchEnabled(false);
    		}

    		setInputView(keyboardView);
    		if (candidateView != null) {
    			candidateView.setTheme(themeIndex);
    		}
    	} 
    	
    	engineFlags = 0;
    	k = sharedpreferences.getString(selectModePrefKey, "0").charAt(0);
    	if (k != '0') {
    		engineFlags |= 0x100;
    	}
    	
    	if (!sharedpreferences.getBoolean(p14PrefKey, false)) {
    		engineFlags |= 2;
    	}
    	
    	k = sharedpreferences.getString(imTypePrefKey, "0").charAt(0);
    	i = k - '0';
    	if (i == 1) {
    		engineFlags |= 0x10;
    	} else if (i == 0) {
    		engineFlags |= 0x20;
    	}
    	
    	if (sharedpreferences.getBoolean(resetDynaPrefKey, false)) {
    		engineFlags |= 0x1000;
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(resetDynaPrefKey, false);
            editor.commit();
    	}
    	
    	if (qcodeEngine != null) {
    		qcodeEngine.setFlags(engineFlags);
    	}
    	
    	boolean flag = sharedpreferences.getBoolean(engModeKey, false);
    	boolean flag1 = sharedpreferences.getBoolean(portraitKbPrefKey, true);
    	if (flag != engKeyLabels || flag1 != portraitKeyboard) {
    		engKeyLabels = flag;
    		portraitKeyboard = flag1;
    		
            Display display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int l = display.getWidth();
            int i1 = display.getHeight();
            if (i1 >= l) {
                if (flag1) {
                    qcodeKeyboard = new Keyboard2(this, ((flag ? R.xml.qcode_n_e : R.xml.qcode_n)), R.id.mode_normal, keyHeight);
                } else {
                    qcodeKeyboard = new Keyboard2(this, ((flag ? R.xml.qcode_e : R.xml.qcode)), R.id.mode_normal, keyHeight);
                }
            } else {
                qcodeKeyboard = new Keyboard2(this, ((flag ? R.xml.qcode_l_e : R.xml.qcode_l)), R.id.mode_normal, keyHeight);
            }
    	}
    	
    	// keyboard text height
    	SharedPreferences sharedpreferences1 = PreferenceManager.getDefaultSharedPreferences(this);
    	i = getQCodeBaseTextSize() + sharedpreferences1.getInt("q9_keysize_107", getResources().getDimensionPixelSize(R.dimen.text_font_height_107));
	if (keyboardView != null && i != qcodeTextSize) {
	    keyboardView.setKeyTextSize(i);
	    if (candidateView != null) {
	        candidateView.setTextSize(i);
	    }
	    keyboardView.setLabelTextSize(i * 3 / 5);
	    keyboardView.invalidateAllKeys();
	    qcodeTextSize = i;
	    
	}
	
	if (keyboardView != null && currentKeyboard != null) {
            Display display = ((WindowManager) keyboardView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int l = display.getWidth();
            int i1 = display.getHeight();
            if (i1 > l) {
        	engVerticalAdjust = sharedpreferences1.getInt("q9_engvadjust_p", 0);
            } else {
        	engVerticalAdjust = sharedpreferences1.getInt("q9_engvadjust_l", 0);
            }
            if (keyboardView.getKeyboardMode() == 2 || keyboardView.getKeyboardMode() == 5) {
            	keyboardView.setBottomOffset(0);
            } else {
            	keyboardView.setBottomOffset(engVerticalAdjust);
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

		int col2 = currentKeyboard.getKeys().get(1).width;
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
		engTextSize = getEngKeySize();
		keyboardView.setKeyTextSize(engTextSize);
		keyboardView.setSymbolTextSize(miniKeySize);
	 }
	}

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
                !checkSerial(promptAcc2.toString().toCharArray()) && !isValidCode(promptAcc2.toString())) {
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
            if (registerThread != null && LicenseVerifier.activeCount() > 0 && registerThread.isAlive() == false) {
                candidateCount = registerThread.getTrialDays();
                int error = registerThread.getStatus();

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
                && CodeUtil.serialType(promptAcc11a.toString()) == 1
                && (checkSerial(promptAcc11a.toString().toCharArray()) || isValidCode(promptAcc11a.toString()))) {
            StringBuilder sha1 = new StringBuilder(CodeUtil.deriveKey(promptAcc11a.toString(), userCode));
            short QCodeAttemptCount = -1;

            if (CodeUtil.compareCodes(sha1.toString(), promptAcc22a.toString()) == 0)
                QCodeAttemptCount = CodeUtil.periodDays(promptAcc22a.toString());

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

            if (CodeUtil.serialType(promptAcc11a.toString()) == 1 &&
                    (checkSerial(promptAcc11a.toString().toCharArray()) ||
                            isValidCode(promptAcc11a.toString()))) {
                StringBuilder sha1 = new StringBuilder(CodeUtil.deriveKey(promptAcc11a.toString(), userCode));
                short QCodeAttemptCount = -1;

                if (CodeUtil.compareCodes(sha1.toString(), promptAcc22a.toString()) == 0)
                    QCodeAttemptCount = CodeUtil.periodDays(promptAcc22a.toString());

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
                (checkSerial(promptAcc2.toString().toCharArray()) || isValidCode(promptAcc2.toString()))) {

            StringBuilder sha1;

            if (CodeUtil.serialType(promptAcc2.toString()) == 0) {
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

            if (scmFlag != 0 && (CodeUtil.serialType(promptAcc2.toString()) == 0
                    && !CodeUtil.deriveKey(promptAcc2.toString(), userCode).equalsIgnoreCase(distributorCode.toString())
                    || CodeUtil.serialType(promptAcc2.toString()) == 1
                    && CodeUtil.compareCodes(distributorCode.toString(), CodeUtil.computePeriodCode(promptAcc2.toString(), userCode)) != 0)) {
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
                if (CodeUtil.serialType(promptAcc22.toString()) == 0
                        && !CodeUtil.deriveKey(promptAcc22.toString(), userCode).equalsIgnoreCase(promptAcc11.toString())
                        || CodeUtil.serialType(promptAcc22.toString()) == 1
                        && CodeUtil.compareCodes(promptAcc11.toString(), CodeUtil.computePeriodCode(promptAcc22.toString(), userCode)) != 0) {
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

            if (CodeUtil.serialType(promptAcc2.toString()) == 1) {
                //company/customer codes check
                short QCodeAttemptCount = 0;
                if (CodeUtil.compareCodes(sha1.toString(), CodeUtil.computePeriodCode(promptAcc2.toString(), userCode)) == 0)
                    QCodeAttemptCount = CodeUtil.periodDays(distributorCode.toString());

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
                    if (CodeUtil.serialType(promptAcc22.toString()) == 1) {
                        if (CodeUtil.compareCodes(promptAcc11.toString(), CodeUtil.computePeriodCode(promptAcc22.toString(), userCode)) == 0)
                            QCodeAttemptCount = CodeUtil.periodDays(promptAcc11.toString());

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
                    if (CodeUtil.serialType(promptAcc22.toString()) == 1) {
                        if (CodeUtil.compareCodes(promptAcc11.toString(), CodeUtil.computePeriodCode(promptAcc22.toString(), userCode)) == 0)
                            QCodeAttemptCount = CodeUtil.periodDays(promptAcc11.toString());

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
                CodeUtil.serialType(promptAcc22.toString()) == 1)) {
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

            if (CodeUtil.serialType(promptAcc22.toString()) == 1) {
                short QCodeAttemptCount = 0;
                if (CodeUtil.compareCodes(promptAcc11.toString(), CodeUtil.computePeriodCode(promptAcc22.toString(), userCode)) == 0)
                    QCodeAttemptCount = CodeUtil.periodDays(promptAcc11.toString());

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

            if (CodeUtil.serialType(promptAcc22.toString()) == 0
                    && !CodeUtil.deriveKey(promptAcc22.toString(), userCode).equalsIgnoreCase(promptAcc11.toString())
                    || CodeUtil.serialType(promptAcc22.toString()) == 1
                    && CodeUtil.compareCodes(promptAcc11.toString(), CodeUtil.computePeriodCode(promptAcc22.toString(), userCode)) != 0) {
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
                    registerThread = new LicenseVerifier(promptAcc22.toString(), promptAcc22.toString(), promptAcc11a.toString(),
                            userCode, promptAcc11.toString(), promptAcc11.toString(),
                            promptAcc22a.toString(), tempWorking,
                            preferences, getResources(), false, promptFlag, this);
                if (registerThread.isAlive() == false && LicenseVerifier.activeCount() == 0) {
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
                (CodeUtil.serialType(promptAcc2.toString()) == 0) &&
                (CodeUtil.deriveKey(promptAcc22.toString(), userCode).equals(promptAcc11.toString()) == false)
                && (CodeUtil.serialType(promptAcc22.toString()) == 0)) {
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

    private byte[] loadUtc2ScTable() {
        byte[] buffer = new byte[41982];
        InputStream ins = getResources().openRawResource(R.raw.utc2sc_data);
        try {
            ins.read(buffer);
            ins.close();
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
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return buffer;
    }

    private boolean verifyDataArchive() {
        int step=1;
        byte[] buffer = null;
        ZipInputStream zis = null;
        try {
            String   devx_app = getResources().getString(R.string.ca);
            String   devx_db  = getResources().getString(R.string.cb);
            String filename   = getResources().getString(R.string.cc);

            InputStream is;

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
            CodeUtil.logError("" + step + "\n\n"  + e.toString() + "\n\n");
            try { if (zis != null) zis.close(); } catch (IOException e2) { }
        }

        return (checkDigest(buffer) == 0);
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
                        int p0 = seedTable[CodeUtil.permutedIndex(3, j)] & 0xFF;
                        int p14 = seedTable[CodeUtil.permutedIndex(2, j)] & 0xFF;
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
                                int p0 = seedTable[CodeUtil.permutedIndex(3, j)] & 0xFF;
                                int p14 = seedTable[CodeUtil.permutedIndex(2, j)] & 0xFF;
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
                    chk = checkSerial(enc2.toCharArray());

                    if (!chk) {
                        editor.putInt("convertedSN", (int) (Math.random() * 100));
                        editor.commit();
                        return;
                    } else {
                        if (isValidCode(enc2)) {
                            byte[] userseed = new byte[35];
                            File f = new File("/sdcard/qcode/scm");
                            if (f.exists()) {
                                try {
                                    for (int i = 0; i < 16; i++) {
                                        userseed[CodeUtil.permutedIndex(1, i)] = (byte) ((enc1.charAt(i) - 0x30) ^ 0x1b);
                                        userseed[CodeUtil.permutedIndex(0, i)] = (byte) ((enc2.charAt(i) - 0x30) ^ 0x1b);
                                    }
                                    String userdata = "";
                                    for (int i = 0; i < 35; i++) {
                                        userdata += (char) ((userseed[i] & 0xff) + 0x30);
                                    }
                                    SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                    Log.v("", (CodeUtil.periodDays(enc1) + ""));
                                    prefedit.putInt("", CodeUtil.periodDays(enc1));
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
                        newSeed[CodeUtil.permutedIndex(3, i)] = (byte) ((enc1.charAt(i) - 0x30) ^ 0x1b);
                        newSeed[CodeUtil.permutedIndex(2, i)] = (byte) ((enc2.charAt(i) - 0x30) ^ 0x1b);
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
            throw new RuntimeException(t);
        }
    } // checkRegistration2

    @Override
    public final void onKeyboardCancel() {}
    
    @Override
    public final void handleKey(int primaryCode, int[] keyCodes, int x, int y)
    {
    	onKey(primaryCode, keyCodes);
    }
    
    final void saveWord(String word)
    {
    	if (!userWords.hasWord(word)) {
            userWords.addWord(word, 250);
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
            return nonCodeCharFlags[c - '\u4E00'] == 0;
        for (int i : charTable)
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
        if (keyboardView.getKeyboard() == qcodeKeyboard)
        {
            int state = checkRegistration();
            if (state != -1 && state != -100)
            {
                if (state < -1)
                {
                    qcodeEngine.resetInput();
                    qcodeEngine.resetCandidates();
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
                        setSuggestions(list, false);
                    }
                }
                else
                {
                    Vector words = suggestionSource.getWords();
                    if (currentMode == 3 || words != null || !qcodeEngine.getCandidates().isEmpty())
                    {
                        boolean found;
                        String str;
                        if (words != null && qcodeEngine.getInputLength() == 0)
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
                        else if (qcodeEngine.getCandidates().size() > index - 1)
                        {
                            str = (String) qcodeEngine.getCandidates().elementAt(index - 1);
                            found = true;
                        }
                        else
                        {
                            found = false;
                            str = null;
                        }
                        if (!found)
                        {
                            qcodeEngine.resetInput();
                            qcodeEngine.resetCandidates();
                            suggestionSource.clear();
                            InputConnection ic = getCurrentInputConnection();
                            ic.setComposingText("", 1);
                            ic.finishComposingText();
                            if (candidateView != null)
                            {
                                setCandidatesViewShown(true);
                                setSuggestions(new ArrayList(), false);
                            }
                        }
                        else
                        {
                            if (!phraseMode)
                            {
                                if (convertEnabled)
                                    str = convertChinese(str, useAltLayout ? 1 : 0);
                                for (int i = 0; i < str.length(); i++)
                                    sendKeyChar(str.charAt(i));
                                qcodeEngine.selectCandidate(index - 97 / currentMode);
                                Vector next = suggestionSource.getWords();
                                if (next != null)
                                {
                                    List list = new ArrayList();
                                    for (int i = 0; i < next.size(); i++)
                                        list.add((String) next.elementAt(i - currentMode + 97));
                                    setSuggestions(list, false);
                                    setCandidatesViewShown(true);
                                    return;
                                }
                                setSuggestions(null, false);
                                return;
                            }
                            if (qcodeEngine.selectPhrase(index - 1))
                            {
                                Vector next = qcodeEngine.getCandidates();
                                if (next != null)
                                {
                                    List list = new ArrayList();
                                    for (int i = 0; i < next.size(); i++)
                                        list.add((String) next.elementAt(i));
                                    setSuggestions(list, false);
                                    setCandidatesViewShown(true);
                                }
                            }
                            else
                            {
                                setSuggestions(new ArrayList(), false);
                                setCandidatesViewShown(true);
                            }
                            phraseMode = false;
                            qcodeEngine.resetInput();
                            InputConnection ic = getCurrentInputConnection();
                            ic.setComposingText("", 1);
                            ic.finishComposingText();
                            qcodeKeyboard.setPhraseMode(phraseMode);
                            keyboardView.setKeyboard(qcodeKeyboard);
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
            updateShiftKeyState(getCurrentInputEditorInfo());
        }
        else if (composingBuffer.length() > 0)
        {
            if (englishWordsEnabled && index > 0)
            {
                List list = predictor.getSuggestions(keyboardView, composer);
                CharSequence word = (CharSequence) list.get(index - 1);
                StringBuilder sb = new StringBuilder();
                if (composer.isFirstCharCapitalized())
                {
                    if (composer.isAllUpperCase())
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
                    sb = new StringBuilder(word);
                }
                bestWord = sb;
            }
            commitTyped(getCurrentInputConnection());
            sendKeyChar(' ');
            updateShiftKeyState(getCurrentInputEditorInfo());
        }
    }

    @Override
    public final byte[] readMainDictionary()
    {
        InputStream is = getResources().openRawResource(R.raw.qcmainb5_hkg_cap_sort_ut);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try { 
        while ((len = is.read(buf)) >= 0) baos.write(buf, 0, len); 
        is.close();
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

    public final int getKeyboardMode()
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
        if ((orientation != Surface.ROTATION_90) && (orientation != Surface.ROTATION_270))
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

    protected final int getQCodeBaseTextSize()
    {
        int textSize = 0;
        if(this.currentKeyboard != null) {
        int engWidth = this.currentKeyboard.getKeys().get(1).width;
        if(engWidth*0.5 > getKeyHeight()) {
			textSize = (int)(getKeyHeight()*0.7);
		} else {
			textSize = (int)(getKeyHeight()*0.5);
			if(textSize > engWidth*0.7)
			textSize = (int)(getKeyHeight()*0.45*getResources().getDisplayMetrics().scaledDensity);
			if(textSize > engWidth*0.7)
			textSize = (int)(engWidth*0.7);
		}
        }
        return textSize;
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
        this.vibratePrefKey = getResources().getString(R.string.p15);
        step = 13;
        this.soundPrefKey = getResources().getString(R.string.p9);
        step = 14;
        this.previewPrefKey = getResources().getString(R.string.p11);
        step = 15;
        this.p14PrefKey = getResources().getString(R.string.p14);
        step = 16;
        this.selectModePrefKey = getResources().getString(R.string.p6);
        step = 17;
        this.engWordPrefKey = getResources().getString(R.string.p12);
        step = 18;
        this.imTypePrefKey = getResources().getString(R.string.p19);
        step = 19;
        this.resetDynaPrefKey = getResources().getString(R.string.p18);
        step = 20;
        this.portraitKbPrefKey = getResources().getString(R.string.p20);
    	IntentFilter inputFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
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
        themeIndex = c - '0';
        keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(layoutIds[themeIndex], null);
        keyboardView.setLayoutMode(themeIndex);
        keyboardView.setKeyboard(qwertyKeyboard);
        keyboardView.setInputMethod(this);
        keyboardView.setKeyboardMode(1);
        keyboardView.setKeyActionListener(this);
        loadSettings();
        return keyboardView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(inputReceiver);
        if (qcodeEngine != null) 
            qcodeEngine.release();
        if (rememberMode)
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

            setSuggestions(list, true);
            return;
        } else
        {
            setSuggestions(null, false);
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
        if (configuration.keyboard != Configuration.KEYBOARD_NOKEYS && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO && inputActive)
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
        updateCandidates();
        setCandidatesViewShown(false);
        currentKeyboard = qwertyKeyboard;
        if (keyboardView != null)
        {
            keyboardView.closing();
            keyboardView.setKeyboardMode(1);
        }
    }

	@Override 
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
		if ( rememberMode ) {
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
			keyHeight=this.getKeyHeight();
			dataFilePath=this.getApplicationInfo().sourceDir;
			engKeyLabels=preferences.getBoolean(this.engModeKey,false);
			step=3;
			qwertyKeyboard = new Keyboard2(this,R.xml.qwerty,R.id.mode_normal,keyHeight);
			step=4;
			symbolsKeyboard = new Keyboard2(this,R.xml.symbols,0,keyHeight);
			step=5;
			symbolsShiftKeyboard = new Keyboard2(this,R.xml.symbols_shift,0,keyHeight);
			step=6;
			phoneKeyboard = new Keyboard2(this,R.xml.phone,0,keyHeight);
			step=7;
			Display display = ((WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int widthPixels=display.getWidth();
			if (display.getHeight()>=widthPixels) {
				if (preferences.getBoolean(this.portraitKbPrefKey,true)) {
					qcodeKeyboard = new Keyboard2(this,(engKeyLabels ? R.xml.qcode_n_e : R.xml.qcode_n),R.id.mode_normal,keyHeight);	
					portraitKeyboard=true;
				}
				else {
					qcodeKeyboard = new Keyboard2(this,(engKeyLabels ? R.xml.qcode_e : R.xml.qcode) ,R.id.mode_normal,keyHeight);	
					portraitKeyboard=false;
				}
			}
			else {
				qcodeKeyboard = new Keyboard2(this,(engKeyLabels ? R.xml.qcode_l_e : R.xml.qcode_l) ,R.id.mode_normal,keyHeight);	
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
					userWords=new KeyboardSwitcher(this);
					autoWords=new KeyboardListener(this,this);
					predictor.setUserWords(userWords);
					predictor.setAutoWords(autoWords);
					wordSeparators = getResources().getString(R.string.word_separators);
					sentenceSeparators=getResources().getString(R.string.sentence_separators);
				}
				catch (Exception e) {
					englishWordsFailed=true;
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
			qcodeEngine = new Suggestions(this,suggestionSource,engineFlags);
		}
		catch (Exception e) {
			e.printStackTrace();
			CodeUtil.logError("oII:"+step+"\n\n"+e.toString()+"\n\n");
			
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onKey(int primaryCode, int[] keyCodes)  {
		Keyboard curVisibleKeyboard=this.keyboardView.getKeyboard();
		keyboardView.clearPopupShowing();
		if (currentMode==97) {
			if (candidateCount==-2) {
				if (candidateView!=null) {
					this.setCandidatesViewShown(true);
					List<String> messages=new ArrayList<String>();
					messages.add("ERR01:\u5feb\u78bc\u8f38\u5165\u6cd5\u53ea\u652f\u63f4\u624b\u6a5f");
					setSuggestions(messages,false);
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
								if ( suggestionSource.getWords()!=null && qcodeEngine.getInputLength()==0 ) {
									pickSuggestion(2);
									return;
								}
								if (qcodeEngine.getCandidates().size()>1) {
									pickSuggestion(2);
									return;
								}
							}
							if ( keyCode=='.' ) {
								if ( suggestionSource.getWords()!=null && qcodeEngine.getInputLength()==0 ) {
									pickSuggestion(3);
									return;
								}
								if (qcodeEngine.getCandidates().size()>2) {
									pickSuggestion(3);
									return;
								}
							}
							
							if ( qcodeEngine.addKey(keyCode) ) {
								Vector candidates=qcodeEngine.getCandidates();
								List<String> tmp=new ArrayList<String>();
								for (int candidateIndex=0;candidateIndex<candidates.size();candidateIndex++)
									tmp.add((String)candidates.elementAt(candidateIndex));
								
								setSuggestions(tmp,false);
								setCandidatesViewShown(true);
							}
							else {
								setSuggestions(new ArrayList<String>(),false);
								setCandidatesViewShown(true);
								if ( suggestionSource.getWords()==null && qcodeEngine.getCandidates().isEmpty() ) {
									if ( keyCode==Keyboard.KEYCODE_DELETE ) {
										handleBackspace();
										return;								
									}
								}
								else {
									suggestionSource.clear();
								}
							}
							
							InputConnection inputconnection = getCurrentInputConnection();
							if (inputconnection != null) {	
								int[] q9keyCodes=qcodeEngine.getKeyCodes();
								String s = "";
								char key='\0';

								for (int i=0;i<q9keyCodes.length;i++) {
									if (q9keyCodes[i]!=0) {
										if (!engKeyLabels) {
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
						if ( !qcodeEngine.getCandidates().isEmpty() || suggestionSource.getWords()!=null ) {
							pickSuggestion(1);
							return;
						}
						if ( qcodeEngine.getInputLength()>0 ) {
							qcodeEngine.clear();
							InputConnection currentInputConnection = getCurrentInputConnection();
							currentInputConnection.setComposingText("",1);
							currentInputConnection.finishComposingText();
							return;
						}
					}
					else if ( keyCode==301 ) {
						autoCommit=!autoCommit;
						qcodeKeyboard.setAutoCommit(autoCommit);
						keyboardView.setKeyboard(qcodeKeyboard);
						return;
					}
					else if ( keyCode==208 ) {
						showEditOptionsDialog();
						return;
					}
				}
				if ( isWordSeparator(primaryCode)) {
					qcodeEngine.clear();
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
						sendKeyChar(primaryCode);
					}
					updateShiftKeyState(getCurrentInputEditorInfo());
				}
				else if (primaryCode == Keyboard.KEYCODE_DELETE) {
					handleBackspace();
				} 
				else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
					if (keyboardView != null) {
						Keyboard shownKeyboard = keyboardView.getKeyboard();
						if (this.qwertyKeyboard == shownKeyboard) {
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
				            keyboardView.setShifted(capsLocked || !keyboardView.isShifted());
				            this.qwertyKeyboard.setShiftIcon(getResources(), capsLocked ? 2 : (keyboardView.isShifted() ? 1 : 0));
						}
						else if (shownKeyboard == symbolsKeyboard) {
							symbolsKeyboard.setShifted(true);
							keyboardView.setKeyboard(symbolsShiftKeyboard);
							keyboardView.setKeyboardMode(4);
							symbolsShiftKeyboard.setShifted(true);
							symbolsKeyboard.setSwitchKeyLabel(getResources(),1);
						}
						else if (shownKeyboard == symbolsShiftKeyboard) {
							symbolsShiftKeyboard.setShifted(false);
							keyboardView.setKeyboard(symbolsKeyboard);
							keyboardView.setKeyboardMode(3);
							symbolsKeyboard.setShifted(false);
							symbolsKeyboard.setSwitchKeyLabel(getResources(),0);
						}
						else if (shownKeyboard == qcodeKeyboard) {
							convertEnabled=!convertEnabled;
							int switchId=useAltLayout?4:2;
							qcodeKeyboard.setSwitchKeyLabel(getResources(),switchId+(convertEnabled?1:0));
							keyboardView.setKeyboard(shownKeyboard);
						}
					}
				} 
				else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
					handleClose();
				}
				else if (primaryCode != -100 && primaryCode != -10) {
					// codes -100 and -10 are ignored
					if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && keyboardView != null) {
						keyboardView.setPreviewEnabled(keyPreview);
						Keyboard shownKeyboard = keyboardView.getKeyboard();
						commitTyped(getCurrentInputConnection());
						Keyboard2 newActiveKeyboard;
						if (shownKeyboard == symbolsKeyboard || shownKeyboard == symbolsShiftKeyboard) {
							newActiveKeyboard = qwertyKeyboard;
							keyboardView.setKeyboardMode(1);
							keyboardView.setKeyTextSize(engTextSize);
							candidateView.setTextSize(engTextSize);
							keyboardView.setLabelTextSize(engTextSize*3/5);
							keyboardView.setBottomOffset(engVerticalAdjust);
							keyboardMode=0;
						}
						else if (shownKeyboard==qwertyKeyboard) {
							newActiveKeyboard = qcodeKeyboard;
							this.currentKeyboard = qcodeKeyboard;
							if (!keepCandidatesShown) {
								this.setCandidatesViewShown(false);
							}
							qcodeEngine.initialize();
							qcodeEngine.clear();
							keyboardView.setPreviewEnabled(false);
							keyboardView.setKeyboardMode(6);
							keyboardMode=3;
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
							int keySize=getQCodeBaseTextSize()+preferences.getInt("q9_keysize_107",getResources().getDimensionPixelSize(R.dimen.text_font_height_107));
							qcodeTextSize=keySize;
							if (keyboardView!=null) {
								this.keyboardView.setKeyTextSize(keySize);
								this.keyboardView.setLabelTextSize(keySize*3/5);
								qcodeTextSize=keySize;
								candidateView.setTextSize(keySize);
							}
							keyboardView.setBottomOffset(0);
						}
						else {	
							candidateView.clear();
							InputConnection conn = getCurrentInputConnection();
							conn.setComposingText("",1);
							conn.finishComposingText();
							newActiveKeyboard = symbolsKeyboard;
							setCandidatesViewShown(false);
							keyboardView.setKeyboardMode(3);
							keyboardMode=2;
							keyboardView.setKeyTextSize(engTextSize);
							candidateView.setTextSize(engTextSize);
							keyboardView.setLabelTextSize(engTextSize*3/5);
							keyboardView.setBottomOffset(engVerticalAdjust);
						}
						this.currentKeyboard = newActiveKeyboard;
						keyboardView.setKeyboard(newActiveKeyboard);
						if (newActiveKeyboard == symbolsKeyboard) {
							newActiveKeyboard.setShifted(false);
							setCandidatesViewShown(false);
						}
						this.updateShiftKeyState(getCurrentInputEditorInfo());
					}
					else if (primaryCode == Keyboard.KEYCODE_DONE && keyboardView != null) {
						Keyboard shownKeyboard = keyboardView.getKeyboard();			
						keyboardView.setPreviewEnabled(keyPreview);
						this.commitTyped(getCurrentInputConnection());
						Keyboard2 newActiveKeyboard;
						if (shownKeyboard==qwertyKeyboard) {	
							newActiveKeyboard = symbolsKeyboard;
							keyboardView.setKeyboardMode(3);
							keyboardMode=2;
						}
						else if (shownKeyboard!=symbolsKeyboard && shownKeyboard!=symbolsShiftKeyboard) {
							InputConnection conn = getCurrentInputConnection();
							conn.setComposingText("",1);
							conn.finishComposingText();
							candidateView.clear();
							newActiveKeyboard = qwertyKeyboard;
							keyboardView.setKeyboardMode(1);
							keyboardMode=0;
							keyboardView.setKeyTextSize(engTextSize);
							candidateView.setTextSize(engTextSize);
							keyboardView.setLabelTextSize(engTextSize*3/5);
							keyboardMode=0;
							keyboardView.setBottomOffset(engVerticalAdjust);
						}
						else {
							newActiveKeyboard = qcodeKeyboard;
							this.currentKeyboard = qcodeKeyboard;
							keyboardView.setKeyboardMode(6);
							if (!keepCandidatesShown) {
								this.setCandidatesViewShown(false);
							}
							qcodeEngine.initialize();
							qcodeEngine.clear();
							keyboardView.setPreviewEnabled(false);
							keyboardMode=3;
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
							int keySize=getQCodeBaseTextSize()+preferences.getInt("q9_keysize_107",getResources().getDimensionPixelSize(R.dimen.text_font_height_107));
							qcodeTextSize=keySize;
							if (keyboardView!=null) {
								this.keyboardView.setKeyTextSize(keySize);
								this.keyboardView.setLabelTextSize(keySize*3/5);
								qcodeTextSize=keySize;
								candidateView.setTextSize(keySize);
							}
							keyboardView.setBottomOffset(0);
						}
						this.currentKeyboard = newActiveKeyboard;
						keyboardView.setKeyboard(newActiveKeyboard);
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
						if (!isLetter(primaryCode) && composingBuffer.length()>0) {
							commitTyped(getCurrentInputConnection());
						}
						if ( isInputViewShown() && keyboardView.isShifted() ) {
							primaryCode=Character.toUpperCase(primaryCode);
							composer.setCapitalized();
						}
						if ( isLetter(primaryCode) && composingEnabled && englishWordsEnabled ) {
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
			if (keyboardView!=null && keyboardView.getKeyboard()==qcodeKeyboard) {
				qcodeEngine.clear();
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
		if (keyboardView!=null && keyboardView.getKeyboard()==qcodeKeyboard) {
			if ( keyCode==KeyEvent.KEYCODE_DEL ) {
				if ( qcodeEngine.addKey(Keyboard.KEYCODE_DELETE) ) {
					Vector candidates=qcodeEngine.getCandidates();
					List<String> tmp=new ArrayList<String>();
					if (candidates!=null) {
						for (int i=0;i<candidates.size();i++)
							tmp.add((String)candidates.elementAt(i));
					}
					setSuggestions(tmp,false);
					setCandidatesViewShown(true);
				}
				else {
					setSuggestions(new ArrayList<String>(),false);
					setCandidatesViewShown(true);
					if ( suggestionSource.getWords()==null && qcodeEngine.getCandidates().isEmpty() ) {
						handleBackspace();
						return true;								
					}
					suggestionSource.clear();
				}					
				
				ic = getCurrentInputConnection();
				if (ic != null) {	
					int[] q9keyCodes=qcodeEngine.getKeyCodes();
					String s = "";
					char key='\0';

					for (int i=0;i<q9keyCodes.length;i++) {
						if (q9keyCodes[i]!=0) {
							if (!engKeyLabels) {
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
		return super.onKeyLongPress(keyCode,event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (keyboardView != null) {
			if (keyboardView.getKeyboard() == qcodeKeyboard) {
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
						if (suggestionSource.getWords() != null && qcodeEngine.getInputLength() == 0) {
							pickSuggestion(2);
							return true;
						} else if (qcodeEngine.getCandidates().size() > 1) {
							pickSuggestion(2);
							return true;
						}
					}
					if (keyChar == '.') {
						if (suggestionSource.getWords() != null && qcodeEngine.getInputLength() == 0) {
							pickSuggestion(3);
							return true;
						} else if (qcodeEngine.getCandidates().size() > 2) {
							pickSuggestion(3);
							return true;
						}
					}

					if (qcodeEngine.addKey(keyChar)) {
						@SuppressWarnings("unchecked")
						Vector<String> stateCandidates = qcodeEngine.getCandidates();
						List<String> candidates = new ArrayList<String>();
						if (stateCandidates != null)
							for (int i = 0; i < stateCandidates.size(); i++) {
								candidates.add(stateCandidates.elementAt(i));
							}
						setSuggestions(candidates, false);
						setCandidatesViewShown(true);
					} else {
						setSuggestions(new ArrayList<String>(), false);
						setCandidatesViewShown(true);
						if (suggestionSource.getWords() != null || !qcodeEngine.getCandidates().isEmpty()) {
							suggestionSource.clear();
						} else if (keyChar == Keyboard.KEYCODE_DELETE) {
							handleBackspace();
							return true;
						}
					}

					InputConnection ic = getCurrentInputConnection();
					if (ic != null) {
						int[] q9keyCodes = qcodeEngine.getKeyCodes();
						char currentChar = 0;
						String str = "";
						for (int i = 0; i < q9keyCodes.length; i++) {
							if (q9keyCodes[i] == 0)
								continue;
							if (!engKeyLabels) {
								// Map the typed key to the character shown for it
								for (int j = 0; j < 47; j++) {
									if (q9keyCodes[i] == keyCodeTable[j]) {
										currentChar = charTable[j];
										break;
									}
								}
							} else {
								currentChar = (char) q9keyCodes[i];
							}
							str = str + currentChar;
						}

						ic.setComposingText(str, 1);
					}
					return true;
				} else if (keyChar == ' ') {
					if (!qcodeEngine.getCandidates().isEmpty() || suggestionSource.getWords() != null) {
						pickSuggestion(1);
						return true;
					} else if (qcodeEngine.getInputLength() > 0) {
						qcodeEngine.clear();
						InputConnection ic = getCurrentInputConnection();
						ic.setComposingText("", 1);
						ic.finishComposingText();
						return true;
					}
				} else if (keyChar == 301) {
					autoCommit = !autoCommit;
					qcodeKeyboard.setAutoCommit(autoCommit);
					keyboardView.setKeyboard(qcodeKeyboard);
					return true;
				} else if (keyChar == 208) {
					showEditOptionsDialog();
					return true;
				}
				if (isWordSeparator(keyChar)) {
					qcodeEngine.clear();
					InputConnection ic = getCurrentInputConnection();
					ic.setComposingText("", 1);
					ic.finishComposingText();
					if (composingBuffer.length() > 0)
						commitTyped(getCurrentInputConnection());

					if (keyChar == '\n'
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
						sendKeyChar(keyChar);
					}
					updateShiftKeyState(getCurrentInputEditorInfo());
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
	public void onPress(int primaryCode) {
		if (vibrateOnPress) {
			if (vibrator == null)
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(40);
		}
		if (audioManager == null) {
			if (keyboardView != null) {
				updateRingerMode();
			}

		}

		if (soundOnPress && !silentMode) {
			int sound = AudioManager.FX_KEYPRESS_STANDARD;

			switch (primaryCode) {
			case Keyboard.KEYCODE_DELETE:
				sound = AudioManager.FX_KEYPRESS_DELETE;
				break;
			case '\n':
				sound = AudioManager.FX_KEYPRESS_RETURN;
				break;
			case ' ':
				sound = AudioManager.FX_KEYPRESS_SPACEBAR;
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
	public void onRelease(int primaryCode) {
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
			updateCandidates();
			step = 5;

			if (!restarting) {
				lastInputTime = 0;
			}
			step = 6;
			loadSettings();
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
						qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, R.id.mode_normal, keyHeight);
						currentKeyboard = qwertyKeyboard;
						composingEnabled = false;

					} else if (variant == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
						composingEnabled = false;

						qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, R.id.mode_email, keyHeight);
						currentKeyboard = qwertyKeyboard;

					} else if (variant == InputType.TYPE_TEXT_VARIATION_URI) {
						composingEnabled = false;
						qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, R.id.mode_url, keyHeight);
						currentKeyboard = qwertyKeyboard;

					} else {
						rememberMode = true;
						composingEnabled = true;
						keyboardMode = PreferenceManager.getDefaultSharedPreferences(this).getInt(modePrefKey, -1);
						switch (keyboardMode) {
						case 0:
							qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, R.id.mode_normal, keyHeight);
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

					updateShiftKeyState(info);
					break;
				default:
					qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, R.id.mode_normal, keyHeight);
					currentKeyboard = qwertyKeyboard;
					updateShiftKeyState(info);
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
			keyHeight = getKeyHeight();

			new Keyboard2(this, R.xml.qwerty, R.id.mode_normal, keyHeight);
			if (currentKeyboard == qwertyKeyboard) {
				keyboardView.setKeyboardMode(1);
				keyboardMode = 0;
			} else if (currentKeyboard == qcodeKeyboard) {
				keyboardMode = 3;
				qcodeEngine.reset();
				keyboardView.setKeyboardMode(6);
			} else if (currentKeyboard == symbolsKeyboard) {
				keyboardMode = 2;
				keyboardView.setKeyboardMode(3);
			} else if (currentKeyboard == symbolsShiftKeyboard) {
				keyboardMode = 2;
				keyboardView.setKeyboardMode(4);
			} else if (currentKeyboard == phoneKeyboard) {
				keyboardMode = 1;
				keyboardView.setKeyboardMode(5);
			} else {
				this.onStartInput(info, false);
			}

			Display display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			qcodeKeyboard = new Keyboard2(this, display.getHeight() < display.getWidth() ? (engKeyLabels ? R.xml.qcode_l_e : R.xml.qcode_l)
					: portraitKeyboard ? (engKeyLabels ? R.xml.qcode_n_e : R.xml.qcode_n) : (engKeyLabels ? R.xml.qcode_e : R.xml.qcode), R.id.mode_normal, keyHeight);
			int variant = (info.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT ? info.inputType & InputType.TYPE_MASK_VARIATION : 0;
			qwertyKeyboard = new Keyboard2(this, R.xml.qwerty, variant == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ? R.id.mode_email
					: variant == InputType.TYPE_TEXT_VARIATION_URI ? R.id.mode_url : R.id.mode_normal, keyHeight);
			phoneKeyboard = new Keyboard2(this, R.xml.phone, 0, keyHeight);
			symbolsKeyboard = new Keyboard2(this, R.xml.symbols, 0, keyHeight);
			symbolsShiftKeyboard = new Keyboard2(this, R.xml.symbols_shift, 0, keyHeight);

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

			keyboardView.closing();
			keyboardView.setKeyboard(currentKeyboard);
			setCandidatesViewShown(false);

			keyboardView.setPreviewEnabled(keyPreview);

			loadSettings();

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
			keyboardView.invalidateAllKeys();

			updateShiftKeyState(getCurrentInputEditorInfo());
			if (keyboardMode == 3) {
				keyboardView.setKeyTextSize(qcodeTextSize);
				keyboardView.setLabelTextSize((qcodeTextSize * 3) / 5);
				candidateView.setTextSize(qcodeTextSize);
				keyboardView.setKeyboard(currentKeyboard);
				keyboardView.setBottomOffset(0);
			} else {
				keyboardView.setKeyTextSize(engTextSize);
				candidateView.setTextSize(engTextSize);
				keyboardView.setLabelTextSize((engTextSize * 3) / 5);
				keyboardView.setBottomOffset(engVerticalAdjust);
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
		keyboardView.closing();
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.beginBatchEdit();
			if (composingBuffer.length() > 0) {
				commitTyped(ic);
			}
			ic.commitText(text, 0);
			ic.endBatchEdit();
			updateShiftKeyState(getCurrentInputEditorInfo());
		}
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart,
			int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		if (composingBuffer.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			composingBuffer.setLength(0);
			composer.reset();
			updateCandidates();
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
		handleBackspace();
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
				if (autoWords.contains(currentWord) || !predictor.isValidWord(currentWord)) {
					autoWords.addWord(currentWord.toString(), 3);
				}

				swipeCount = currentWord.length() * 97 / currentMode;
				if (candidateView != null) {
					setSuggestions(null, false);
				}
				updateShiftKeyState(getCurrentInputEditorInfo());

				return;
			}
			pickSuggestion(0);
		}
	}

	@Override
	public void swipeUp() {
	}
}
