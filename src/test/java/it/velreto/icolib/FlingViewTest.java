/*
 * Robolectric tests of FlingView gestures and its shared screen bitmap cache. Touches go through
 * dispatchTouchEvent with made-up times. later advances the main looper's clock so delayed gesture
 * messages fire. The commands the view posts are read back from TestApp by code and arguments.
 */
package it.velreto.icolib;

import static it.velreto.icolib.TestApp.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlingViewTest {

    static final int RED = DrawingTest.RED;
    static final int BLUE = DrawingTest.BLUE;

    /**
     * A 200x200 FlingView on the main frame, made visible, with the UI idled and the queue emptied
     * so each test starts with no commands.
     */
    static FlingView fling(TestApp app) {
        FlingView v = new FlingView(app.activity, 0, IcoApp.iMain_GetMainFrame().GetJID(), 0, 0, 200, 200, "");
        v.setVisibleFlag(-1);
        TestApp.idle();
        TestApp.drain();
        return v;
    }

    static void later(int ms) {
        // Advances the paused main looper's clock by ms and runs the messages that come due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends a touch that goes down at the first point, through the others, and up at the last. */
    static void touch(FlingView v, int... xy) {
        // Each move is stamped 5*i ms after the down, and the up 5*length ms after it. Example:
        // touch(v, 50, 60) sends a down and an up at the same point 10 ms apart.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    static List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        // Empties the queue, keeping only the codes.
        for (IcoMsg m = TestApp.next(); m != null; m = TestApp.next())
            codes.add(m.getCode());
        return codes;
    }

    static IcoMsg next(int code) {
        IcoMsg m;
        // Skips commands of other codes; gives null when none is left.
        do {
            m = TestApp.next();
        } while (m != null && m.getCode() != code);
        return m;
    }

    @Test
    public void tapLongPressSwipeDragAndFling() {
        TestApp app = TestApp.shown();
        FlingView v = fling(app);

        touch(v, 50, 60);
        // A single tap must show up, once 400 ms have passed, as code 7 carrying the view id and
        // the touch point.
        later(400);
        IcoMsg tap = TestApp.next();
        assertEquals(7, tap.getCode());
        assertEquals(v.getViewId(), tap.getExtra());
        assertEquals(50, tap.getArg1());
        assertEquals(60, tap.getArg2());

        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 40, 0));
        // Holding still for 1000 ms before lifting must give code 9.
        later(1000);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 30, 40, 0));
        assertEquals(9, TestApp.next().getCode());

        // 150 px to the right in 30 ms: code 13 must be somewhere among the commands.
        touch(v, 10, 100, 60, 100, 110, 100, 160, 100);
        assertTrue(codes().contains(13));

        // The finger moves up 30 px and the command must carry arg1 0 and arg2 30, the opposite
        // sign to the finger's motion.
        touch(v, 100, 150, 100, 120);
        IcoMsg drag = TestApp.next();
        assertEquals(6, drag.getCode());
        assertEquals(0, drag.getArg1());
        assertEquals(30, drag.getArg2());

        // With a vertical scroll range set, a fast downward swipe must, after clearFlingFlag and
        // 100 ms, give a code 6 tick with negative arg2.
        v.setVerticalScroll(1000, 500, 200);
        touch(v, 100, 10, 100, 60, 100, 110, 100, 160);
        v.clearFlingFlag();
        later(100);
        IcoMsg tick = next(6);
        assertTrue(tick.getArg2() < 0);
    }

    @Test
    public void swipeNeedsSpeedAndTwiceTheCrossSpeed() {
        TestApp app = TestApp.shown();
        FlingView v = fling(app);
        v.setHorizontalScroll(1000, 500, 200);
        ViewGestureListener listener = new ViewGestureListener(v);
        // 3000 across with 1000 crosswise gives 13. 1600 crosswise is more than half of 3000, and
        // 1900 alone is too slow, so neither gives it; the last call still leaves the scroller
        // running.
        listener.onFling(null, null, 3000, 1000);
        assertEquals(13, TestApp.next().getCode());
        listener.onFling(null, null, 3000, 1600);
        listener.onFling(null, null, 1900, 0);
        assertFalse(codes().contains(13));
        assertFalse(v.scroller.isFinished());
    }

    @Test
    public void dragCarriesFractionsOnTheLongerAxis() {
        TestApp app = TestApp.shown();
        FlingView v = fling(app);
        // x adds up to 0.3 and y to 0.8 with nothing sent; the 5 on x then comes out as arg1 5 and
        // arg2 0.
        v.dragBy(0.2f, 0.4f);
        v.dragBy(0.1f, 0.4f);
        assertNull(TestApp.next());
        v.dragBy(5f, 0.4f);
        IcoMsg m = TestApp.next();
        assertEquals(5, m.getArg1());
        assertEquals(0, m.getArg2());
    }

    @Test
    public void screenBitmapCacheScrollsAndFillsTheStrip() {
        TestApp app = TestApp.shown();
        FlingView v = fling(app);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        int[] down30 = {0, 0, 0, 0, 200, 200, 0, 30};
        // With no screen bitmap selected, the zero array gives 3 and the one with 30 in its last
        // slot gives 2.
        assertEquals(3, v.scrollCachedBitmap(new int[] {0, 0, 0, 0, 200, 200, 0, 0}));
        assertEquals(2, v.scrollCachedBitmap(down30));

        // With screen bitmap 1 selected, a list led by byte 128 must paint red into
        // IcoApp.ScreenBitmap1 at the view's screen position, found through getLocationOnScreen.
        v.selectScreenBitmap(1);
        assertEquals(2, v.scrollCachedBitmap(down30));
        byte[] red = list((char) 128, 'e', RED, 'j', 0, 0, 200, 200);
        v.updateCommands(red.length, ByteBuffer.wrap(red), true);
        assertEquals(RED, IcoApp.ScreenBitmap1.getPixel(at[0] + 100, at[1] + 100));
        // Arrays with 5 in the seventh slot or 130 in the last slot both give 2; the plain 30 one
        // then gives 1.
        assertEquals(2, v.scrollCachedBitmap(new int[] {0, 0, 0, 0, 200, 200, 5, 30}));
        assertEquals(2, v.scrollCachedBitmap(new int[] {0, 0, 0, 0, 200, 200, 0, 130}));

        assertEquals(1, v.scrollCachedBitmap(down30));
        byte[] blue = list((char) 129, 'e', BLUE, 'j', 0, 0, 200, 200);
        // A list led by 129 repaints only a strip: (100, 185) turns blue while (100, 160) keeps
        // the red, matching 30 rows at the bottom of the 200-row view.
        v.updateCommands(blue.length, ByteBuffer.wrap(blue), true);
        assertEquals(BLUE, IcoApp.ScreenBitmap1.getPixel(at[0] + 100, at[1] + 185));
        assertEquals(RED, IcoApp.ScreenBitmap1.getPixel(at[0] + 100, at[1] + 160));

        // Sending the same list a second time must leave commands null.
        v.updateCommands(blue.length, ByteBuffer.wrap(blue), true);
        assertNull(v.commands);
    }

    @Test
    public void parentTouchLockStopsScrollingAncestors() {
        TestApp app = TestApp.shown();
        ScrollContainer scroll = new ScrollContainer(app.activity, 0, IcoApp.iMain_GetMainFrame().GetJID(), 0, 0, 200, 200, "");
        GestureView inner = new GestureView(app.activity, 0, scroll.getObjectId(), 0, 0, 200, 400, "");
        FlingView v = new FlingView(app.activity, 0, inner.getObjectId(), 0, 0, 200, 200, "");
        v.setParentTouchLock(-1);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(shadowOf(scroll).getDisallowInterceptTouchEvent());
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(shadowOf(scroll).getDisallowInterceptTouchEvent());
    }
}
