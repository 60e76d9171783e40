package com.daldaro.pinksisly;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;


import com.daldaro.pinksisly.util.AppConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shopserver.HttpsTunnel;
import shopserver.ShopServer;

/**
 * Starts the app as its launcher does (IntroActivity, then the MainActivity it starts), against the
 * shop server stand-in on this machine. The server listens on the settings' port (18089) unless the
 * system property shop.port names another (0: any free port); the shop addresses loaded from the
 * settings are then pointed at it, and the JVM's http proxy sends the addresses that the code names
 * in full to it too (https ones through the stand-in's CONNECT tunnel, HttpsTunnel).
 */
public final class AppStart {
    private static final String SETTINGS_HOST = "localhost:18089";
    private static ShopServer server;

    private AppStart() {}

    public static synchronized ShopServer server() {
        if (server == null) {
            try {
                server = ShopServer.start(Integer.getInteger("shop.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException("shop server stand-in did not start", e);
            }
            // Set only after the server is up, because the proxy port is the one the server was
            // given.
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            try {
                HttpsTunnel tunnel = HttpsTunnel.start(server.port());
                tunnel.trustInThisJvm();
                System.setProperty("https.proxyHost", "localhost");
                System.setProperty("https.proxyPort", String.valueOf(tunnel.port()));
            } catch (Exception e) {
                throw new IllegalStateException("https tunnel of the stand-in did not start", e);
            }
        }
        return server;
    }

    /** Loads the settings once and points their shop addresses at the running stand-in. */
    public static void loadSettings() {
        // Calling server() first makes sure the port exists before any address is rewritten.
        String host = "localhost:" + server().port();
        AppConfig.load(RuntimeEnvironment.getApplication());
        try {
            for (Field field : AppConfig.class.getFields()) {
                int mod = field.getModifiers();
                // Only public static non-final String fields are rewritten. Field.set on a static
                // final field throws IllegalAccessException.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == String.class) {
                    String value = (String) field.get(null);
                    if (value != null) {
                        field.set(null, value.replace(SETTINGS_HOST, host));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The settings map holds its own values, which the field loop does not reach, so they are
        // rewritten as well.
        for (Map.Entry<String, String> entry : AppConfig.settings.entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(entry.getValue().replace(SETTINGS_HOST, host));
            }
        }
    }

    /** IntroActivity with the given launch intent, then MainActivity through its splash. */
    public static ActivityController<MainActivity> launch(Intent launch) {
        loadSettings();
        Intent intro = new Intent(launch).setClass(RuntimeEnvironment.getApplication(), IntroActivity.class);
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // getNextStartedActivity removes the intent it returns, so the test sees MainActivity's
        // later starts and not this one.
        Intent next = shadowOf(introActivity).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new IllegalStateException("IntroActivity did not start MainActivity: " + next);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        String delay = AppConfig.settings.get(AppConfig.SPLASH_DELAY);
        // The splash delay in seconds plus 3 s of margin. "2" gives 5 s, and a missing or empty
        // value gives 3 s. A non-numeric value throws NumberFormatException.
        idle(Duration.ofSeconds((delay == null || delay.isEmpty() ? 0 : Integer.parseInt(delay)) + 3));
        return main;
    }

    public static ActivityController<MainActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs a user's step (on the main thread) while the stand-in holds its answers to that path or
     * type (ShopServer.hold), and fails when the main thread waited for an AsyncTask's result meanwhile.
     */
    public static void stepWithoutWaiting(String pathOrType, Step step) throws Exception {
        // The step runs on the calling thread, and this is the thread the watcher samples.
        Thread main = Thread.currentThread();
        AtomicBoolean waited = new AtomicBoolean();
        Thread watch = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (StackTraceElement e : main.getStackTrace()) {
                    // A main thread blocked in AsyncTask.get shows that frame on its stack.
                    // Sampling every 10 ms can miss a shorter wait.
                    if (e.getClassName().equals("android.os.AsyncTask") && e.getMethodName().endsWith("get")) {
                        waited.set(true);
                    }
                }
                LockSupport.parkNanos(10_000_000);
            }
        });
        // Held before the step starts, so a request the step makes stays unanswered. A main thread
        // that waits for it then sits in get long enough to be seen.
        server().hold(pathOrType);
        watch.start();
        try {
            step.run();
        } finally {
            watch.interrupt();
            // Released in finally, so a failing step does not leave answers held for later tests.
            server().release(pathOrType);
        }
        if (waited.get()) {
            throw new AssertionError("the main thread waited for the shop's answer to " + pathOrType);
        }
    }

    /**
     * Runs the main looper's clock forward in steps. Before each step it lets the running AsyncTasks
     * (real threads talking to the stand-in) end, for two seconds at most, so that their results are
     * posted before the clock moves on; plain threads get a little real time at each step.
     */
    public static void idle(Duration duration) {
        Duration step = Duration.ofMillis(100);
        // The cast assumes the AsyncTask pool is a ThreadPoolExecutor.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (Duration done = Duration.ZERO; done.compareTo(duration) < 0; done = done.plus(step)) {
            // The two-second cap applies to each step. Five seconds of clock means 50 steps, each
            // of which can take up to 2 s of real time.
            long end = System.currentTimeMillis() + 2000;
            try {
                do {
                    // At least one 10 ms sleep happens per step even with no tasks running; that
                    // is the real time plain threads get.
                    Thread.sleep(10);
                } while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the clock is not moved any further.
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        // This runs whatever is due at the final clock time without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
