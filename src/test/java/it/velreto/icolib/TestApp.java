package it.velreto.icolib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * An IcoActivity as Android starts it, with the engine stand-in reading the command queue, or
 * created and shown only, with the commands left in IcoApp's queue for the test to take.
 */
final class TestApp {
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static final PrintStream console = System.out;

    ActivityController<IcoActivity> controller;
    IcoActivity activity;

    /** Full start; returns once the engine has put the main frame into the content. */
    static TestApp start() {
        endEngine();
        synchronized (printed) {
            printed.reset();
        }
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        TestApp app = new TestApp();
        app.controller = Robolectric.buildActivity(IcoActivity.class).setup();
        app.activity = app.controller.get();
        app.waitFor("engine: cmd 2 ");
        app.waitUntil(() -> IcoApp.iMain_GetMainFrame() != null && IcoApp.iMain_GetMainFrame().getParent() != null);
        return app;
    }

    /** Created and shown, no engine: the test places the main frame and reads the queue. */
    static TestApp shown() {
        endEngine();
        TestApp app = new TestApp();
        app.controller = Robolectric.buildActivity(IcoActivity.class).create().visible();
        app.activity = app.controller.get();
        new IcoMainFrame(app.activity, 0, -1);
        idle();
        drain();
        return app;
    }

    /** Ends an engine loop that an earlier test left running, so that it takes no command. */
    static void endEngine() {
        if (IcoApp.m_IcoThread != null && IcoApp.m_IcoThread.isAlive()) {
            IcoApp.IcoCAppExit();
            try {
                IcoApp.m_IcoThread.join(10000);
            } catch (InterruptedException e) {
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /** A command list: a Character is an opcode, an Integer four big-endian bytes, a String its bytes. */
    static byte[] list(Object... parts) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        try {
            for (Object p : parts) {
                if (p instanceof Character)
                    out.writeByte((Character) p);
                else if (p instanceof Integer)
                    out.writeInt((Integer) p);
                else
                    out.writeBytes((String) p);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }

    /** Drops what is queued for the engine. */
    static void drain() {
        while (IcoApp.iMain_GetIcoCmd() != null) {
        }
    }

    /** Next command other than a draw request (5), or null. */
    static IcoMsg next() {
        IcoMsg m;
        do {
            m = IcoApp.iMain_GetIcoCmd();
        } while (m != null && m.getCode() == 5);
        return m;
    }

    static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    void waitFor(String text) {
        waitUntil(() -> printed().contains(text));
    }

    void waitUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; printed:\n" + printed(), System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Destroys the activity and waits for the engine thread to end. */
    void stop() throws InterruptedException {
        controller.pause().stop().destroy();
        if (IcoApp.m_IcoThread != null)
            IcoApp.m_IcoThread.join(10000);
        idle();
        System.setOut(console);
    }
}
