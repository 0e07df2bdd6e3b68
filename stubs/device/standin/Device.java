/*
 * Device stand-in: does the system's part for QCode's real classes under Robolectric (the host),
 * as an Android phone would, and no more. It starts the keyboard service for a text field or the
 * settings screen, hands in the keys or clicks named on the command line, and prints what shows.
 *
 *   keyboard <input type> <keys...>   input type: text, number, phone, password, email, uri
 *       keys: a word types its characters; shift mode close done delete enter space options
 *       autocommit edit name the keys -1 -2 -3 -4 -5 10 32 300 301 208; #N is key code N (#-100 the
 *       .com key); cN taps candidate N of the candidate bar.
 *   settings <steps...>   a preference key clicks it; text=... types into the open dialog's next
 *       field; ok / cancel / + / - press the dialog's button; itemN picks item N of a list dialog.
 *
 * It starts the licence-server stand-in and gives the app the /sdcard folder a device has.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.inputmethodservice.InputMethodService;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ImeTracker;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.android.inputmethod.latin2.LatinKeyboardBaseView;
import com.q9.qcodeinputmethod.CandidateView;
import com.q9.qcodeinputmethod.QCodeInputMethod;
import com.q9.qcodeinputmethod.R;
import com.q9.qcodeinputmethod.pref.Q9SettingPref;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Device {
    public QCodeInputMethod ims;
    public EditText field;
    public EditorInfo editorInfo;
    public Activity activity;
    private int toasts;
    private int dialogs;

    public static void main(String[] args) {
        System.setProperty("standin.args", String.join("\u0001", args));
        Result r = JUnitCore.runClasses(Device.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("standin.args", "").split("\u0001")));
        String mode = args.isEmpty() ? "" : args.remove(0);
        File made = sdcard();
        try {
            LicenseServer.start(RuntimeEnvironment.getApplication().getString(R.string.r1));
            if (mode.equals("keyboard")) {
                Device d = startKeyboard(args.isEmpty() ? "text" : args.remove(0));
                d.print("start");
                for (String k : args) {
                    d.key(k);
                    d.print(k);
                }
            } else if (mode.equals("settings")) {
                Device d = new Device();
                d.activity = Robolectric.buildActivity(Q9SettingPref.class).setup().get();
                d.printPreferences();
                for (String step : args) {
                    d.settingsStep(step);
                    d.print(step);
                }
                d.printPreferences();
            } else {
                System.out.println("usage: keyboard <text|number|phone|password|email|uri> <keys...> | settings <steps...>");
            }
        } finally {
            if (made != null) {
                clean(made);
            }
        }
    }

    /** Makes /sdcard/qcode when the machine lacks it; returns the top folder this run made, or null. */
    public static File sdcard() {
        File top = new File("/sdcard").exists() ? new File("/sdcard/qcode") : new File("/sdcard");
        return !top.exists() && new File("/sdcard/qcode").mkdirs() ? top : null;
    }

    public static void clean(File f) {
        File[] list = f.listFiles();
        if (list != null) {
            for (File c : list) {
                clean(c);
            }
        }
        f.delete();
    }

    /** Starts the service for a field of the given input type, as the system does. */
    public static Device startKeyboard(String type) throws Exception {
        Device d = new Device();
        org.robolectric.android.controller.ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        d.activity = screen.get();
        d.field = new EditText(d.activity);
        d.field.setInputType(inputType(type));
        d.activity.setContentView(d.field);
        d.field.requestFocus();
        screen.windowFocusChanged(true);
        d.editorInfo = new EditorInfo();
        d.editorInfo.inputType = d.field.getInputType();
        d.editorInfo.packageName = d.activity.getPackageName();
        d.ims = Robolectric.setupService(QCodeInputMethod.class);
        Field ops = InputMethodService.class.getDeclaredField("mPrivOps");
        ops.setAccessible(true);
        ((InputMethodPrivilegedOperations) ops.get(d.ims)).set(new SystemOps(d.ims));
        d.ims.onCreateInputMethodInterface().startInput(d.field.onCreateInputConnection(d.editorInfo), d.editorInfo);
        d.ims.setInputView(d.ims.onCreateInputView());
        d.ims.setCandidatesView(d.ims.onCreateCandidatesView());
        d.ims.onStartInputView(d.editorInfo, false);
        // the system shows the window
        for (String name : new String[] {"mDecorViewVisible", "mIsInputViewShown", "mShowInputRequested"}) {
            Field f = InputMethodService.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(d.ims, true);
        }
        d.idle();
        return d;
    }

    /** The system's side of the service's requests: it hides the keyboard when asked. */
    static class SystemOps extends IInputMethodPrivilegedOperations.Default {
        final QCodeInputMethod ims;

        SystemOps(QCodeInputMethod ims) {
            this.ims = ims;
        }

        @Override
        public void hideMySoftInput(ImeTracker.Token token, int flags, int reason, AndroidFuture future) {
            ims.hideWindow();
            future.complete(null);
        }
    }

    static int inputType(String type) {
        switch (type) {
        case "number": return InputType.TYPE_CLASS_NUMBER;
        case "phone": return InputType.TYPE_CLASS_PHONE;
        case "password": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        case "email": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        case "uri": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        default: return InputType.TYPE_CLASS_TEXT;
        }
    }

    static final List<String> NAMES = Arrays.asList("shift", "mode", "close", "done", "delete", "enter", "space", "options", "autocommit", "edit");
    static final int[] CODES = {-1, -2, -3, -4, -5, 10, 32, 300, 301, 208};

    /** One command-line key: a word, a key name, #code for any key code, or cN for candidate N. */
    public void key(String k) {
        if (k.matches("c[0-9]+")) {
            tap(Integer.parseInt(k.substring(1)));
        } else if (NAMES.contains(k)) {
            press(CODES[NAMES.indexOf(k)]);
        } else if (k.matches("#-?[0-9]+")) {
            press(Integer.parseInt(k.substring(1)));
        } else {
            for (char c : k.toCharArray()) {
                press(c);
            }
        }
    }

    /** A key as the keyboard view hands it to its listener. */
    public void press(int code) {
        LatinKeyboardBaseView kv = find(LatinKeyboardBaseView.class);
        CharSequence text = null;
        for (android.inputmethodservice.Keyboard.Key k : kv.getKeyboard().getKeys()) {
            text = k.codes[0] == code && k.text != null ? k.text : text;
        }
        kv.getKeyboardActionListener().onPress(code);
        if (text != null) {
            kv.getKeyboardActionListener().onText(text);
        } else {
            kv.getKeyboardActionListener().onKey(code, new int[] {code});
        }
        kv.getKeyboardActionListener().onRelease(code);
        idle();
    }

    /** A tap on candidate n (1 = the first shown). */
    public void tap(int n) {
        find(CandidateView.class).getChildAt(n - 1).performClick();
        idle();
    }

    public List<String> candidates() {
        List<String> out = new ArrayList<>();
        ViewGroup bar = find(CandidateView.class);
        for (int i = 0; bar != null && i < bar.getChildCount(); i++) {
            out.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return out;
    }

    public <T> T find(Class<T> type) {
        return find(ims.getWindow().getWindow().getDecorView(), type);
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    void print(String step) {
        System.out.println("> " + step);
        if (field != null) {
            System.out.println("  field:      " + field.getText());
            int start = android.view.inputmethod.BaseInputConnection.getComposingSpanStart(field.getText());
            int end = android.view.inputmethod.BaseInputConnection.getComposingSpanEnd(field.getText());
            System.out.println("  composing:  " + (start >= 0 && end > start ? field.getText().subSequence(start, end) : ""));
            System.out.println("  candidates: " + candidates());
            System.out.println("  keyboard:   " + describeKeyboard());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast:      " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        if (dialogs == shown.size() && open != null) {
            System.out.print(open.isShowing() ? "  dialog open:" : "  dialog closed\n");
            if (open.isShowing()) {
                printFields(open.getWindow().getDecorView());
                System.out.println();
            }
        }
        for (; dialogs < shown.size(); dialogs++) {
            printDialog(shown.get(dialogs));
        }
        open = shown.isEmpty() || !shown.get(shown.size() - 1).isShowing() ? null : shown.get(shown.size() - 1);
    }

    private Dialog open;

    String describeKeyboard() {
        LatinKeyboardBaseView kv = find(LatinKeyboardBaseView.class);
        if (kv == null || kv.getKeyboard() == null || !ims.isInputViewShown()) {
            return "hidden";
        }
        StringBuilder sb = new StringBuilder();
        for (android.inputmethodservice.Keyboard.Key k : kv.getKeyboard().getKeys()) {
            sb.append(k.label != null ? k.label : String.valueOf(k.codes[0])).append(' ');
        }
        return sb.toString().trim() + (kv.isShifted() ? " (shifted)" : "");
    }

    static void printDialog(Dialog dialog) {
        System.out.print("  dialog:    ");
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog s = Shadow.extract(dialog);
            if (s.getTitle() != null && s.getTitle().length() > 0) System.out.print(" [" + s.getTitle() + "]");
            if (s.getMessage() != null) System.out.print(" " + s.getMessage());
            if (((AlertDialog) dialog).getListView() != null) System.out.print(" " + Arrays.toString(s.getItems()));
        }
        printFields(dialog.getWindow().getDecorView());
        System.out.println(dialog.isShowing() ? "" : " (closed)");
    }

    static void printFields(View v) {
        if (v instanceof EditText) {
            System.out.print(" {" + ((EditText) v).getText() + "}");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printFields(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    void printPreferences() {
        printPreferences(((Q9SettingPref) activity).getPreferenceScreen(), "");
    }

    static void printPreferences(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            System.out.println(indent + p.getKey() + " | " + p.getTitle() + " | " + (p.getSummary() == null ? "" : p.getSummary())
                    + (p.isEnabled() || p instanceof PreferenceGroup ? "" : " (disabled)"));
            if (p instanceof PreferenceGroup) {
                printPreferences((PreferenceGroup) p, indent + "  ");
            }
        }
    }

    private int typed;

    /** One settings step: a preference key, text=..., ok, cancel, +, -, or itemN. */
    public void settingsStep(String step) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean showing = dialog != null && dialog.isShowing();
        if (step.startsWith("text=")) {
            List<EditText> fields = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), EditText.class, fields);
            fields.get(typed++).setText(step.substring(5));
        } else if (showing && (step.equals("ok") || step.equals("cancel"))) {
            ((AlertDialog) dialog).getButton(step.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            typed = 0;
        } else if (showing && (step.equals("+") || step.equals("-"))) {
            List<Button> buttons = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), Button.class, buttons);
            for (Button b : buttons) {
                if (b.getText().toString().replace('\u2212', '-').equals(step)) {
                    b.performClick();
                }
            }
        } else if (showing && step.matches("item[0-9]+")) {
            ((AlertDialog) dialog).getListView().performItemClick(null, Integer.parseInt(step.substring(4)), 0);
        } else {
            PreferenceScreen screen = ((Q9SettingPref) activity).getPreferenceScreen();
            screen.findPreference(step).performClick(screen);
        }
        waitForThreads();
    }

    /** Lets a background request (a licence check) end and its answer reach the main thread. */
    public void waitForThreads() {
        for (int i = 0; i < 50; i++) {
            idle();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= t.isAlive() && (t.getName().startsWith("Thread-") && t.getState() == Thread.State.RUNNABLE);
            }
            if (!busy) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle();
    }

    static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }
}
