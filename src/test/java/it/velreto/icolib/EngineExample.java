package it.velreto.icolib;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the engine's part, and no more, on a started IcoActivity: places a label, an edit with an
 * erase button and a fling view on the main frame, draws on the frame, then clicks, types, erases
 * and drags, and ends the app. The engine stand-in prints every command that reaches it:
 * mvn -q test -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

    @Test
    public void run() throws Exception {
        TestApp app = TestApp.start();
        int frame = IcoApp.iMain_GetMainFrame().GetJID();

        LabelView label = new LabelView(app.activity, 0, frame, 10, 10, 200, 40, "ALIGN=L");
        label.setCaption("Hello");
        String erase = new File("src/test/resources/erase.png").getAbsolutePath();
        IcoEdit edit = new IcoEdit(app.activity, 0, frame, 10, 60, 200, 40, "B0=ANNULLA;B0.BITMAP=" + erase);
        FlingView fling = new FlingView(app.activity, 0, frame, 10, 110, 200, 200, "");
        fling.setVisibleFlag(-1);

        byte[] cmds = TestApp.list('e', 0xFF3366CC, 'j', 220, 10, 80, 40, 'd', 2, 0xFF000000, 'f', 220, 60,
                'h', 300, 60, 'n', 0xFF000000, 220, 90, 5, "Ciao!");
        IcoApp.iMain_GetMainFrame().setCmdList(cmds.length, ByteBuffer.wrap(cmds), true);
        TestApp.idle();

        label.performClick();
        edit.append("abc");
        TestApp.idle();
        View eraseButton = IcoApp.iMain_GetMainFrame().getChildAt(2);
        eraseButton.performClick();

        long t = SystemClock.uptimeMillis();
        fling.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
        fling.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 120, 0));
        fling.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 90, 0));
        fling.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 90, 0));

        long end = System.currentTimeMillis() + 500;
        app.waitUntil(() -> System.currentTimeMillis() > end);
        app.stop();
    }
}
