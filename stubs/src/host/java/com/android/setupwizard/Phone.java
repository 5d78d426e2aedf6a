package com.android.setupwizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.settings.FrpCheckService;
import com.garrobex.oobe.vzw.service.VZWHttpService;
import com.garrobex.resources.ResourcesPackage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import vzw.eas.ActivationServer;

/**
 * Stand-in for the phone around the app (host side), with the setup wizard on it. It takes the
 * start's commands one at a time and answers with the foreground screen and what the app sent out.
 * An activity that the app starts comes to the front when it resolves to one of the app's own
 * components; NEXT and EXIT go to the wizard, which routes them by their script; anything else is
 * only printed.
 */
public class Phone {

    private static final String NEXT = "com.android.wizard.NEXT";
    private static final String EXIT = "com.android.setupwizard.EXIT";
    private static final String RESULT_CODE = "com.android.setupwizard.ResultCode";
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** One activity on the stack, who waits for its result, and the intent that started it. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent intent;
        int requestCode;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<Screen>();
    /** The wizard's history: the intents of the actions that it started, the current one last. */
    private final List<Intent> history = new ArrayList<Intent>();
    private final StringBuilder out = new StringBuilder();
    private int broadcastsSeen;
    private int notificationsSeen;
    private int toastsSeen;
    private int rebootsSeen;
    private final List<ServiceConnection> boundSeen = new ArrayList<ServiceConnection>();

    public Phone() throws Exception {
        ResourcesPackage.install();
        ActivationServer.start();
        FrpCheckService.register(false);
        // `broadcast` sends as a system app does, which holds the activation service's permission.
        shadowOf(app).grantPermissions(VZWHttpService.PERMISSION_VZW_HTTP);
    }

    /** Runs one command and returns what the start prints for it. */
    public String run(String line) {
        out.setLength(0);
        String[] words = line.trim().split("\\s+", 3);
        try {
            command(words);
            pump();
        } catch (Exception e) {
            out.append("error: ").append(e).append('\n');
        }
        printScreen();
        return out.toString();
    }

    public Activity foreground() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** The foreground screen, for a command that needs one. */
    private Activity screen() {
        Activity top = foreground();
        if (top == null) {
            throw new IllegalStateException("no screen is shown");
        }
        return top;
    }

    private void command(String[] w) throws Exception {
        switch (w[0]) {
            case "device":
                Device.set(w[1], w[2]);
                break;
            case "start":
                start(w[1]);
                break;
            case "broadcast":
                // ACTION KEY=VALUE ...: string extras
                Intent broadcast = new Intent(w[1]);
                for (String extra : w.length > 2 ? w[2].split("\\s+") : new String[0]) {
                    broadcast.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                app.sendBroadcast(broadcast);
                break;
            case "click":
                String target = w.length > 2 ? w[1] + " " + w[2] : w[1];
                if (openDialog() != null || !clickItem(screen().getWindow().getDecorView(), target)) {
                    click(find(target));
                }
                break;
            case "touch":
                // a tap at x (pixels) on the view
                View surface = find(w[1]);
                float x = Float.parseFloat(w[2]);
                long now = SystemClock.uptimeMillis();
                surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
                surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
                break;
            case "type":
                ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "key":
                int code = KeyEvent.keyCodeFromString(w[1].startsWith("KEYCODE_") ? w[1] : "KEYCODE_" + w[1]);
                screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "back":
                Dialog dialog = openDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    screen().onBackPressed();
                }
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(w[1]) * 1000)));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    /** What the wizard does: an action of its main script, a service, an activity or an intent. */
    private void start(String what) throws Exception {
        WizardScript main = new WizardScript(app, WizardScript.MAIN_URI);
        for (String id = main.firstAction; id != null; id = main.next(id, Activity.RESULT_OK)) {
            Intent intent = main.intentFor(id);
            if (what.equals(intent.getAction())) {
                history.clear();
                history.add(intent);
                launch(intent, null, -1);
                return;
            }
        }
        if (what.contains("://")) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(what));
            sent("started", view, launch(view, null, -1));
            return;
        }
        Class<?> cls;
        try {
            cls = Class.forName(what);
        } catch (ClassNotFoundException e) {
            sent("started", new Intent(what), launch(new Intent(what), null, -1));
            return;
        }
        if (Service.class.isAssignableFrom(cls)) {
            Robolectric.buildService(cls.asSubclass(Service.class), new Intent(app, cls)).create().startCommand(0, 1);
        } else {
            launch(new Intent(app, cls), null, -1);
        }
    }

    /** Brings an activity of the app to the front; false when the intent is none of the app's. */
    private boolean launch(Intent intent, Activity caller, int requestCode) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            return false;
        }
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity top = foreground();
        // As on a device, a singleTop activity on top takes the intent unless a result is asked for.
        if (top != null && top.getClass() == cls && requestCode < 0
                && info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            screenOf(top).controller.newIntent(intent);
            return true;
        }
        if (top != null) {
            screenOf(top).controller.pause().stop();
        }
        Screen screen = new Screen();
        screen.caller = caller;
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.controller = Robolectric.buildActivity(cls, intent);
        stack.add(screen);
        screen.controller.setup();
        return true;
    }

    private Screen screenOf(Activity activity) {
        for (Screen screen : stack) {
            if (screen.controller.get() == activity) {
                return screen;
            }
        }
        return null;
    }

    /** The wizard's part: routes a NEXT by the script it names. */
    private void route(Intent next) throws Exception {
        String uri = next.getStringExtra("scriptUri");
        String actionId = next.getStringExtra("actionId");
        int resultCode = next.getIntExtra(RESULT_CODE, Activity.RESULT_OK);
        if (uri == null || actionId == null) {
            out.append("wizard: NEXT ").append(resultCode).append(" without a script\n");
            return;
        }
        WizardScript script = new WizardScript(app, uri);
        String to = script.next(actionId, resultCode);
        out.append("wizard: ").append(name(uri)).append(' ').append(actionId).append(" result ")
                .append(resultCode).append(" -> ").append(to == null ? "done" : to).append('\n');
        if (to == null) {
            history.clear();
        } else {
            Intent intent = script.intentFor(to);
            Bundle extras = new Bundle(next.getExtras());
            extras.remove(RESULT_CODE);
            extras.putString("scriptUri", uri);
            extras.putString("actionId", to);
            intent.replaceExtras(extras);
            history.add(intent);
            wizardStart(intent);
        }
    }

    /** The wizard starts an action: the app's screen comes to the front; anything else is printed. */
    private void wizardStart(Intent intent) throws Exception {
        if (!launch(intent, null, -1)) {
            sent("wizard started", intent, false);
        }
    }

    /** Runs the main looper and handles what the app did, until nothing more happens. */
    private void pump() throws Exception {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            // All starts, those of the screens that these start too, come before the closed screens:
            // a screen that sent NEXT and closed has moved the wizard on by then.
            List<ShadowActivity.IntentForResult> starts = new ArrayList<ShadowActivity.IntentForResult>();
            do {
                starts.clear();
                ShadowActivity.IntentForResult next;
                while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                    starts.add(0, next);
                }
                for (ShadowActivity.IntentForResult started : starts) {
                    busy = true;
                    Intent intent = started.intent;
                    if (intent.getComponent() == null && NEXT.equals(intent.getAction())) {
                        route(intent);
                    } else if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
                        askPermissions(intent);
                    } else if (intent.getComponent() == null && EXIT.equals(intent.getAction())) {
                        out.append("wizard: exit, result ").append(intent.getIntExtra(RESULT_CODE, 0)).append('\n');
                        history.clear();
                    } else {
                        sent("started", intent, launch(intent, foreground(), started.requestCode));
                    }
                }
            } while (!starts.isEmpty());
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen screen = stack.get(i);
                if (screen.controller.get().isFinishing()) {
                    busy = true;
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    finish(screen, wasTop);
                }
            }
            busy |= services() | broadcasts() | notifications() | reboots();
            // Replies of background work (the app's HTTP requests) reach the main looper a little later.
            for (int wait = 0; !busy && wait < 8 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
                Thread.sleep(25);
            }
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** The permission dialog: the user answers as `device permissions grant|deny` says. */
    private void askPermissions(Intent intent) {
        Activity asker = foreground();
        String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        if (Device.grantPermissions) {
            shadowOf(app).grantPermissions(names);
        }
        Arrays.fill(results, Device.grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        out.append("permission asked: ").append(String.join(", ", names))
                .append(Device.grantPermissions ? " -> granted" : " -> denied").append('\n');
        asker.onRequestPermissionsResult(shadowOf(asker).getLastRequestedPermission().requestCode, names, results);
    }

    /**
     * A finished screen: its result goes to its caller (by the request code, as for an implicit
     * start), and the screen below comes back. When the screen played the wizard's current action,
     * it closed without NEXT and the wizard goes back.
     */
    private void finish(Screen screen, boolean wasTop) throws Exception {
        Activity activity = screen.controller.get();
        screen.controller.pause().stop().destroy();
        if (screen.caller != null && screen.requestCode >= 0 && !screen.caller.isFinishing()) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(screen.caller).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        // The screen below comes back unless it is finishing too; then its own turn resumes the next.
        if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).controller.get().isFinishing()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
        if (!history.isEmpty() && history.get(history.size() - 1) == screen.intent) {
            goBack();
        }
    }

    /**
     * The wizard's back: the previous action of its history comes back; its screen when that is
     * still open, else the wizard starts the action again.
     */
    private void goBack() throws Exception {
        Intent closed = history.remove(history.size() - 1);
        out.append("wizard: ").append(name(closed.getStringExtra("scriptUri"))).append(' ')
                .append(closed.getStringExtra("actionId")).append(" closed without NEXT -> ");
        if (history.isEmpty()) {
            out.append("nothing to go back to\n");
            return;
        }
        Intent previous = history.get(history.size() - 1);
        out.append("back to ").append(previous.getStringExtra("actionId")).append('\n');
        for (Screen open : stack) {
            if (open.intent == previous && !open.controller.get().isFinishing()) {
                return;
            }
        }
        wizardStart(previous);
    }

    private boolean services() {
        boolean busy = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            busy = true;
            sent("service", service, true);
        }
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (!boundSeen.contains(connection)) {
                boundSeen.add(connection);
                out.append("service bound: ").append(connection.getClass().getName()).append('\n');
                busy = true;
            }
        }
        return busy;
    }

    private boolean broadcasts() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        boolean busy = sent.size() > broadcastsSeen;
        while (broadcastsSeen < sent.size()) {
            sent("broadcast", sent.get(broadcastsSeen++), true);
        }
        return busy;
    }

    private boolean reboots() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        boolean busy = shadowOf(pm).getTimesRebooted() > rebootsSeen;
        while (rebootsSeen < shadowOf(pm).getTimesRebooted()) {
            out.append("reboot: ").append(shadowOf(pm).getRebootReasons().get(rebootsSeen++)).append('\n');
        }
        return busy;
    }

    private boolean notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        boolean busy = all.size() > notificationsSeen;
        while (notificationsSeen < all.size()) {
            Notification n = all.get(notificationsSeen++);
            out.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" / ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return busy;
    }

    private void sent(String what, Intent intent, boolean handled) {
        out.append(what).append(": ").append(describe(intent)).append(handled ? "" : " (not handled here)").append('\n');
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder();
        if (intent.getAction() != null) s.append(intent.getAction()).append(' ');
        if (intent.getComponent() != null) s.append(intent.getComponent().getClassName()).append(' ');
        if (intent.getData() != null) s.append(intent.getData()).append(' ');
        if (intent.getType() != null) s.append(intent.getType()).append(' ');
        if (intent.getPackage() != null) s.append("package ").append(intent.getPackage()).append(' ');
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                s.append(key).append('=').append(extras.get(key)).append(' ');
            }
        }
        return s.toString().trim();
    }

    private static String name(String uri) {
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    private Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A view of the open dialog, else of the foreground screen: by id name, else by its text. */
    private View find(String name) {
        Dialog dialog = openDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : screen().getWindow().getDecorView();
        for (String pkg : new String[] {app.getPackageName(), "android"}) {
            int id = app.getResources().getIdentifier(name, "id", pkg);
            View view = id == 0 ? null : findShown(root, v -> v.getId() == id);
            if (view != null) {
                return view;
            }
        }
        View byText = findShown(root, v -> v instanceof TextView && name.equals(((TextView) v).getText().toString()));
        if (byText == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        return byText;
    }

    /** Clicks a list item by its text; false when no list of the screen has it. */
    private boolean clickItem(View view, String text) {
        if (view instanceof AdapterView && view.isShown()) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickItem(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first shown view that matches, as a finger finds it: hidden ones don't count. */
    private static View findShown(View view, Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A tap on a view as a finger makes it: on a text with a link in it, a tap on the link; on a
     * view that isn't clickable, a tap on its nearest clickable parent; none on a view that is off.
     */
    private static void click(View view) {
        ClickableSpan[] links = new ClickableSpan[0];
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            links = text.getSpans(0, text.length(), ClickableSpan.class);
        }
        View tapped = view;
        while (links.length == 0 && !tapped.isClickable() && tapped.getParent() instanceof View) {
            tapped = (View) tapped.getParent();
        }
        if (!tapped.isEnabled()) {
            throw new IllegalStateException("the view is off: a tap does nothing");
        }
        if (links.length > 0) {
            links[0].onClick(view);
        } else {
            tapped.performClick();
        }
    }

    private void printScreen() {
        Activity top = foreground();
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        out.append("screen: ").append(top == null ? "(none)" : top.getClass().getName()).append('\n');
        if (top != null) {
            printViews(top.getWindow().getDecorView(), "  ");
        }
        Dialog dialog = openDialog();
        if (dialog != null) {
            out.append("dialog:\n");
            printViews(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private void printViews(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = "";
            if (view.getId() != View.NO_ID) {
                try {
                    id = app.getResources().getResourceEntryName(view.getId());
                } catch (Exception e) {
                    id = "";
                }
            }
            out.append(indent).append(view.getClass().getSimpleName());
            if (!id.isEmpty()) out.append(" #").append(id);
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            }
            if (!view.isEnabled()) out.append(" (off)");
            out.append(": ").append(text.getText()).append('\n');
        }
        if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            out.append(indent).append("progress: ").append(((ProgressBar) view).getProgress()).append('/')
                    .append(((ProgressBar) view).getMax()).append('\n');
        }
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            ShadowWebView.LoadData data = shadowOf((WebView) view).getLastLoadData();
            // The app loads its HTML Base64-encoded.
            out.append(indent).append("web: ").append(data != null ? Html.fromHtml(new String(Base64.decode(data.data, Base64.DEFAULT),
                    StandardCharsets.UTF_8).replaceAll("<head>.*</head>", "")).toString().trim() : url).append('\n');
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.append(indent).append("item: ").append(list.getAdapter().getItem(i)).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
