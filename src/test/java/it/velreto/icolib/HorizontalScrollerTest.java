/*
 * Robolectric tests that build HorizontalScroller views on the main frame from KEY=VALUE params.
 * They check the caption, colour, font, gravity, ellipsizing, padding and drag scrolling each
 * option sets.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalScrollerTest {

    /**
     * A 100x40 scroller on the main frame, so a long caption overflows its width.
     */
    static HorizontalScroller scroller(TestApp app, String params) {
        return new HorizontalScroller(app.activity, 0, IcoApp.iMain_GetMainFrame().GetJID(), 0, 0, 100, 40, params);
    }

    @Test
    public void paramsSetTheLookAndHscrollDragScrolls() {
        TestApp app = TestApp.shown();
        HorizontalScroller hs = scroller(app, "RIGHT=1;VCENTER=1;ELLIPSIZE=1;PADDINGLEFT=3;PADDINGTOP=4;MANAGEGESTURE=1;HSCROLL=1");
        hs.setCaption("a long caption that does not fit");
        hs.setFontColor(0xFF123456);
        Typeface before = hs.getTypeface();
        // IcoAppTest.FONT must load into a typeface different from the one before.
        hs.setFont(IcoAppTest.FONT);
        assertEquals("a long caption that does not fit", hs.getCaption());
        assertEquals(0xFF123456, hs.getCurrentTextColor());
        assertNotSame(before, hs.getTypeface());
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, hs.getGravity() & (Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.VERTICAL_GRAVITY_MASK));
        assertEquals(TextUtils.TruncateAt.END, hs.getEllipsize());
        assertEquals(3, hs.getPaddingLeft());
        assertEquals(4, hs.getPaddingTop());
        assertTrue(hs.getContentWidth() > 0);

        long t = SystemClock.uptimeMillis();
        // Dragging 60 px to the left must scroll the text, with HSCROLL and MANAGEGESTURE set.
        hs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, 20, 0));
        hs.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 20, 0));
        hs.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 20, 20, 0));
        assertTrue(hs.getScrollX() > 0);
    }

    @Test
    public void gravityOptionsOverrideInOrder() {
        TestApp app = TestApp.shown();
        int mask = Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.VERTICAL_GRAVITY_MASK;
        // CENTER alone centres only across and keeps TOP; VCENTER adds vertical centring; RIGHT
        // given after CENTER wins.
        assertEquals(Gravity.CENTER, scroller(app, "CENTER=1;VCENTER=1").getGravity() & mask);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, scroller(app, "CENTER=1").getGravity() & mask);
        assertEquals(Gravity.RIGHT | Gravity.TOP, scroller(app, "CENTER=1;RIGHT=1").getGravity() & mask);
        HorizontalScroller plain = scroller(app, "HSCROLL=1");
        // Without ELLIPSIZE the text is not ellipsized.
        assertNull(plain.getEllipsize());
        // An empty caption measures 0 wide.
        assertEquals(0, scroller(app, "").getContentWidth());
    }
}
