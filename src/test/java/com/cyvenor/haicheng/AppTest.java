/*
 * Base class for the Robolectric tests. start builds an activity through setup() and records its
 * controller, so stopAll can pause, stop and destroy every one after each test. serve replaces any
 * running local HTTP server, points the static BaseParam.HOST_URL at it and records each request
 * in received. HOST_URL keeps that value after the test. idle and waitFor drive the main looper,
 * and find and click locate views by their text.
 */
package com.cyvenor.haicheng;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenor.haicheng.activity.PageWebActivity;
import com.cyvenor.haicheng.http.BaseParam;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app's screens under Robolectric, serves HTTP on this machine and finds views by text. */
public abstract class AppTest {
    /**
     * Filled by start in start order and emptied by stopAll.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private HttpServer server;
    /** Request bodies and Authorization headers the local server received, in order. */
    protected final List<String> received = new ArrayList<>();

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // Runs work posted during startup before the activity is handed back.
        idle();
        return controller.get();
    }

    protected PageWebActivity page(String url) {
        return start(PageWebActivity.class, new Intent().putExtra("url", url).putExtra("showHeader", "1"));
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : controllers) {
            // Takes every started activity through the rest of its lifecycle, so none outlives the
            // test.
            controller.pause().stop().destroy();
        }
        controllers.clear();
        stopServer();
    }

    protected void stopServer() {
        if (server != null) {
            // A delay of 0 stops at once, without waiting for open exchanges.
            server.stop(0);
            server = null;
        }
    }

    /** Serves body (with the given status) on every path of a local server, which BaseParam.HOST_URL points at. */
    protected String serve(int status, byte[] body) throws IOException {
        stopServer();
        // Port 0 lets the system pick a free port, so repeated servers in one test don't clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler on "/" answers every path the same way.
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // Built from the chosen port with a trailing slash, so the app's next request reaches this
        // server.
        BaseParam.HOST_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return BaseParam.HOST_URL;
    }

    protected String serve(String json) throws IOException {
        return serve(200, json.getBytes(StandardCharsets.UTF_8));
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // Deadline of 10000 ms. Between checks the looper is idled, so main-thread callbacks from
        // background HTTP work can run, and the thread sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop and the test.
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static ShadowWebView web(WebView x5) {
        // Assumes the X5 view is backed by a system WebView, whose Robolectric shadow records
        // loads, evaluated scripts and JS interfaces; the cast fails otherwise.
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    protected static android.webkit.WebView system(WebView x5) {
        return (android.webkit.WebView) x5.getView();
    }

    /** The view under root that shows text, or null. */
    protected static TextView find(View root, String text) {
        // contentEquals compares characters, so styled text matches too. The search is
        // depth-first, and the first match in child order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(View root, String text) {
        // Throws NullPointerException when no view shows the text, which fails the test.
        find(root, text).performClick();
        idle();
    }
}
