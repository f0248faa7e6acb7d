/*
 * Shared helpers for the Robolectric tests. waitFor polls by idling the main looper in 20 ms
 * steps, and most other helpers build on it: fetch, waitForDatabase, waitForUpdate, setNetwork,
 * tap and showTab. That way background work and the callbacks it posts get to run. The view
 * helpers walk the shown view tree depth first to find a view, tap it, or list its texts. The bsl
 * rules start a separate Java process serving a data file on BSL_PORT before a test class runs and
 * destroy it afterwards.
 */
package com.welvibex.eTool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvibex.eTool.controller.DataControllerCallback;
import com.welvibex.eTool.model.AbstractModel;

import org.junit.rules.ExternalResource;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Test helpers: waiting on the app's background work, and running the BSL stand-in as its own
 * process on the port of urlPrefix.
 */
public final class TestSupport {

    /**
     * startBsl refuses to start when something already listens on this port. UpdateFailureTest
     * binds its own HTTP server here.
     */
    public static final int BSL_PORT = 8642;

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper for 20 ms of virtual time, checks the condition, then
        // sleeps 20 ms of real time so that background threads can progress. A condition that
        // holds at once returns after a single idle, which callers use as one flush of the looper.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, so the loop never runs past the 20000 ms
                // deadline.
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the application's database, then returns what a background read hands back. */
    @SuppressWarnings("unchecked")
    public static <T> T fetch(Consumer<DataControllerCallback> request) throws Exception {
        // Only the data passed to onDataReceived counts. A read that hands back null, or that only
        // calls onErrorReceived, never ends the wait, so fetch then fails after 20 s.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        request.accept(new DataControllerCallback() {
            @Override
            public void onDataReceived(String idCallback, Object data, Object... objects) {
                result.set(data);
            }

            @Override
            public void onErrorReceived(String idCallback, String errorMsg) {
            }
        });
        waitFor(() -> result.get() != null);
        return (T) result.get();
    }

    /** Waits until the database copied at application start is ready. */
    public static void waitForDatabase() throws Exception {
        waitFor(() -> EToolApplication.getDBManager().isReady());
    }

    /**
     * Taps a view: a list row through its list, a tab title through its TabHost (Robolectric's
     * TabHost keeps the titles as its own children, after its content), anything else through itself
     * or its clickable parent.
     */
    public static void tap(View view) {
        // Walks up from the view one parent at a time. The first TabHost or AdapterView parent
        // decides the action; otherwise the first clickable view on the path, starting with the
        // view itself, is clicked. For example, a TextView inside a list row climbs to the row,
        // and the row is clicked at its list position.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (parent instanceof TabHost) {
                ((TabHost) parent).setCurrentTab(((TabHost) parent).indexOfChild(child) - 1);
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            if (child.isClickable()) {
                child.performClick();
                return;
            }
        }
        // Reached only when no view on the way to the root matched, so the view clicks itself.
        view.performClick();
    }

    /**
     * Searches depth first with children in order and returns the first shown instance of the
     * type. A hidden match is not returned, but its children are still searched.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A hidden view cuts off its whole subtree. The whole text must match exactly, and children
     * are searched from last to first, so a later child's match is found before an earlier one's.
     */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the update that the Application started to store its since-date. */
    public static void waitForUpdate() throws Exception {
        // A stored searchDate in eToolPreferences is taken as the sign that the update finished;
        // mode 0 is MODE_PRIVATE.
        waitForDatabase();
        waitFor(() -> EToolApplication.getContext().getSharedPreferences("eToolPreferences", 0)
                .getString("searchDate", null) != null);
    }

    /** Brings the network up or down and broadcasts the change, as the system does. */
    public static void setNetwork(Context context, boolean online) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means an active, connected Wi-Fi NetworkInfo; offline means no active network at
        // all.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast is followed by one looper flush, so the registered receivers have run
        // before the caller checks anything.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
    }

    /** Taps the shown view with that text once it shows. */
    public static void tap(View root, String text) throws Exception {
        // The AssertionError from waitFor is replaced by one that lists the texts on screen, to
        // show what was there instead.
        try {
            waitFor(() -> find(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in" + texts(root));
        }
        tap(find(root, text));
        waitFor(() -> true);
    }

    /** The texts and pages on screen below a view. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    /**
     * Hidden subtrees are skipped and empty TextViews left out. A WebView adds the last URL it
     * loaded.
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof android.webkit.WebView) {
            texts.append(" [page: ").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The BSL stand-in on the bundled catalogue, for a test class. */
    public static ExternalResource bsl() {
        // The data path is relative to the working directory of the test run.
        return bsl(() -> new File("stubs/bsl/data/catalogue.xml"));
    }

    /** The BSL stand-in on the data file given, started before the class's tests and stopped after. */
    public static ExternalResource bsl(Callable<File> dataFile) {
        // Each rule owns one process; as a @ClassRule, before and after run once around the whole
        // class.
        return new ExternalResource() {
            private Process process;

            @Override
            protected void before() throws Throwable {
                process = startBsl(dataFile.call());
            }

            @Override
            protected void after() {
                process.destroy();
            }
        };
    }

    /** The ids of the models a list shows. */
    public static String listed(ListView list) {
        // Ids are joined with spaces and the trailing space is trimmed; an item that is not an
        // AbstractModel throws ClassCastException.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            ids.append(((AbstractModel) list.getItemAtPosition(i)).getId()).append(' ');
        }
        return ids.toString().trim();
    }

    /** Selects a tab of the TabHost shown below root. */
    public static void showTab(View root, String tag) throws Exception {
        ((TabHost) root.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        waitFor(() -> true);
    }

    /** Starts the BSL stand-in on the data file and waits until it listens. */
    public static Process startBsl(File dataFile) throws Exception {
        // A successful connection means the port is taken, and the IllegalStateException escapes
        // because it is not an IOException. A refused connection is the expected path.
        try (Socket socket = new Socket("localhost", BSL_PORT)) {
            throw new IllegalStateException("port " + BSL_PORT + " is already in use");
        } catch (java.io.IOException free) {
            // nothing listens there yet
        }
        // The server source is run with the java launcher of the running JVM, given the absolute
        // data path and the port. Its output and errors both go to target/bsl.log.
        String java = System.getProperty("java.home") + "/bin/java";
        Process process = new ProcessBuilder(java, "stubs/bsl/BslServer.java", dataFile.getAbsolutePath(),
                String.valueOf(BSL_PORT)).redirectErrorStream(true).redirectOutput(new File("target/bsl.log")).start();
        // The shutdown hook ends the server even when the JVM exits without the rule's after
        // running.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls every 100 ms for up to 30 s until a connection succeeds; each probe socket is
        // closed at once.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try (Socket socket = new Socket("localhost", BSL_PORT)) {
                return process;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        // On timeout the process is destroyed before the exception, so it does not hold the port
        // afterwards.
        process.destroy();
        throw new IllegalStateException("BSL stand-in did not start");
    }
}
