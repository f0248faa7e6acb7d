/*
 * Drives the whole app inside Robolectric from one test method. run starts the launcher activity,
 * waits for the update and the catalogue, then repeats act, settle and show for each step. act
 * turns a step string into a key event, an action bar call, a network switch, a search query, a
 * configuration call or a tap. settle pumps the main looper, and show writes the screenshot and
 * reports what the step produced. The activity field is set once in run and shared by all three.
 */
package com.welvibex.eTool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the app's host for the README's start command. It starts the BSL stand-in, then the
 * Application and the launcher activity from the manifest, waits until the update has finished and
 * the catalogue shows, and saves a screenshot with the texts on screen. Each step of the property
 * "steps" ("|" between steps) then acts as a user: a visible text is tapped; "back", "home" (the
 * action bar home button), "nav:N" (the action bar list), "type:TEXT" (the search field),
 * "offline", "online" and "rotate" act on the activity. Every step gives target/step-N.png and the
 * texts, toasts, started activities and notifications that follow it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EToolApplication.class, qualifiers = "w960dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** The stand-in listens before the Application starts its update. */
    @ClassRule
    public static final ExternalResource BSL = TestSupport.bsl(
            () -> new File(System.getProperty("bsl.data", "stubs/bsl/data/catalogue.xml")));

    private Activity activity;

    @Test
    public void run() throws Exception {
        // The native graphics runtime starts on this thread before the app decodes pictures in
        // the background.
        android.graphics.BitmapFactory.decodeFile("stubs/bsl/data/pictures/blue.png");
        // The activity class comes from the manifest's launch intent, so this follows whichever
        // activity the manifest names as launcher.
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // A stored searchDate preference is taken as the sign that the update has finished.
        TestSupport.waitFor(() -> app.getSharedPreferences("eToolPreferences", 0).getString("searchDate", null) != null);
        // waitFor reports a timeout as an AssertionError, so an empty catalogue is printed and the
        // run goes on.
        try {
            TestSupport.waitFor(() -> ((android.widget.ListView) activity.findViewById(R.id.itemListView)).getCount() > 0);
        } catch (AssertionError emptyCatalogue) {
            System.out.println("The catalogue is empty.");
        }
        settle();
        show("start");
        String steps = System.getProperty("steps", "");
        int index = 1;
        // An empty property gives no steps. "back | home" gives the steps "back" and "home" after
        // trimming, reported as step-1 and step-2.
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\|")) {
            act(step.trim());
            settle();
            show("step-" + index++ + " (" + step.trim() + ")");
        }
    }

    private void act(String step) throws Exception {
        if (step.equals("back")) {
            // Both halves of the key press are sent, so the activity receives a complete back
            // press.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("home")) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
        } else if (step.startsWith("nav:")) {
            // "nav:2" selects navigation item 2; text that is not a number throws
            // NumberFormatException.
            activity.getActionBar().setSelectedNavigationItem(Integer.parseInt(step.substring(4)));
        } else if (step.equals("offline") || step.equals("online")) {
            TestSupport.setNetwork(activity, step.equals("online"));
        } else if (step.startsWith("type:")) {
            TestSupport.find(activity.getWindow().getDecorView(), android.widget.SearchView.class).setQuery(step.substring(5), false);
        } else if (step.equals("rotate")) {
            // The current configuration is passed unchanged, so the activity runs its
            // configuration-change handling while the qualifiers stay the same.
            activity.onConfigurationChanged(activity.getResources().getConfiguration());
        } else {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog takes precedence, so texts behind it are not searched.
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            View view = TestSupport.find(root, step);
            if (view == null) {
                throw new IllegalArgumentException("no visible text \"" + step + "\"");
            }
            TestSupport.tap(view);
        }
    }

    /** Lets background work and pictures arrive. */
    private void settle() throws Exception {
        // About thirty rounds. Each advances the main looper's clock by 50 ms, then sleeps 50 ms
        // of real time so that background threads can deliver results.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void show(String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Everything from the first space on is dropped, so "step-2 (back)" is saved as
        // target/step-2.png.
        File file = new File("target/" + name.replaceAll(" .*", "") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        texts.append(TestSupport.texts(root));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("\n  dialog:");
            texts.append(TestSupport.texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("== " + name + " -> " + file + "\n  screen:" + texts);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Clearing the toasts makes the next step report only the toasts it raised.
            ShadowToast.reset();
        }
        // getNextStartedActivity consumes each started intent, so each one is printed once.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("  started: " + started.getAction() + " " + started.getData() + " " + started.getType());
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are not cleared, so each one is printed again after every later step.
        for (android.app.Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("  notification: " + shadowOf(notification).getContentText());
        }
    }

}
