/*
 * Tests IcoApp's static helpers, with a few IcoGdi and IcoMsg uses, against a shown activity from
 * TestApp wherever a context or the main frame is needed. The topics are parameter strings of
 * KEY=VALUE pairs, colour arithmetic, system info lookups, path normalisation and JSON flattening.
 * The remaining tests cover keyboard hiding, screen coordinates, font and bitmap loading, point
 * and sp conversions, and delayed commands posted on the main looper.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IcoAppTest {

    /**
     * The font file must exist on the host that runs the tests, or the font test fails.
     */
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @Test
    public void parameterStrings() {
        // Parameters are semicolon-separated KEY=VALUE pairs. Lookup matches the whole key, so B0
        // does not hit B0.MARGINLEFT and B0.MARGIN finds nothing.
        String p = "SHADOW=1;B0=ANNULLA;B0.MARGINLEFT=4;N=4x";
        assertEquals("ANNULLA", IcoApp.iMain_ParseStringGetString(p, "B0", ""));
        assertEquals(4, IcoApp.iMain_ParseStringGetInt(p, "B0.MARGINLEFT", 0));
        assertEquals("none", IcoApp.iMain_ParseStringGetString(p, "B0.MARGIN", "none"));
        assertEquals("none", IcoApp.iMain_ParseStringGetString(null, "B0", "none"));
        // N=4x is not a whole integer, so the int lookup falls back to the default 9, just as it
        // does for a missing key.
        assertEquals(9, IcoApp.iMain_ParseStringGetInt(p, "N", 9));
        assertEquals(9, IcoApp.iMain_ParseStringGetInt(p, "MISSING", 9));
    }

    @Test
    public void colorLightenKeepsAlpha() {
        // Lightening by 0.5 moves each colour channel halfway to 255 and leaves alpha alone. Red
        // stays FF, green and blue go from 00 to 7F (255 * 0.5 = 127.5, truncated to 127), and
        // alpha stays 80.
        assertEquals(0x80FF7F7F, IcoApp.iMain_ColorLighten(0x80FF0000, 0.5));
        assertEquals(0xFF000000, IcoApp.iMain_ColorLighten(0xFF000000, 0));
    }

    @Test
    public void deviceFactsFilesAndJson() throws Exception {
        TestApp.shown();
        assertEquals("it.velreto.icolib", IcoApp.iMain_StringSystemInfo("AND.AppPackageName"));
        assertTrue(Integer.parseInt(IcoApp.iMain_StringSystemInfo("AND.EditHeight")) > 0);
        // An unknown key gives an empty string, not null.
        assertEquals("", IcoApp.iMain_StringSystemInfo("AND.Nothing"));
        assertTrue(new File(IcoApp.iMain_GetTmpDataDir()).isDirectory());
        // Backslashes become slashes and runs of separators collapse to one.
        assertEquals("/data/img/a.png", IcoApp.iMain_NormalizzaFileName("\\data\\\\img//a.png"));
        JSONObject jo = new JSONObject("{\"orderId\":\"A1\",\"purchaseTime\":12}");
        // The flattened JSON reads back through the same ParseString helpers, numbers included.
        String s = IcoApp.iMain_Json2String(jo);
        assertEquals("A1", IcoApp.iMain_ParseStringGetString(s, "orderId", ""));
        assertEquals(12, IcoApp.iMain_ParseStringGetInt(s, "purchaseTime", 0));
    }

    @Test
    public void keyboardAndScreenPoints() {
        TestApp app = TestApp.shown();
        IcoMainFrame frame = IcoApp.iMain_GetMainFrame();
        IcoEdit edit = new IcoEdit(app.activity, 0, frame.GetJID(), 10, 20, 200, 40, "");
        TestApp.idle();
        InputMethodManager imm = (InputMethodManager) app.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that hiding it can be observed through the shadow input
        // method manager.
        imm.showSoftInput(edit, 0);
        IcoApp.iMain_KeyboardHide(edit);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        int[] origin = new int[2];
        frame.getLocationOnScreen(origin);
        int[] pos = {5, 6};
        // clientToScreen adds the frame's on-screen origin to the array in place, so (5, 6)
        // becomes the origin plus (5, 6).
        frame.clientToScreen(pos);
        assertEquals(origin[0] + 5, pos[0]);
        assertEquals(origin[1] + 6, pos[1]);
    }

    @Test
    public void fontsAndBitmapsFromFiles() {
        TestApp app = TestApp.shown();
        Paint paint = new Paint();
        // A missing font file leaves the typeface null rather than throwing.
        IcoApp.iMain_SetFont(paint, "no-such-font.ttf");
        assertNull(paint.getTypeface());
        IcoApp.iMain_SetFont(paint, FONT);
        assertNotNull(paint.getTypeface());
        LabelView label = new LabelView(app.activity, 0, IcoApp.iMain_GetMainFrame().GetJID(), 0, 0, 100, 40, "");
        Typeface before = label.getTypeface();
        // setFontName must install a new Typeface object; the check is by identity.
        label.setFontName(FONT);
        assertNotSame(before, label.getTypeface());

        // The 24-pixel image is read relative to the project directory; a missing path yields
        // null.
        IcoBitmap bitmap = IcoApp.iMain_CreateBitmapFromFile(new File("src/test/resources/erase.png").getAbsolutePath());
        assertEquals(24, bitmap.GetBitmap().getWidth());
        assertNull(IcoApp.iMain_CreateBitmapFromFile("/no/such.png"));
    }

    @Test
    public void gdiPointAndSpConversions() {
        TestApp.shown();
        float density = IcoGdi.iGdi_DisplayMetrics_scaledDensity;
        assertTrue(density > 0);
        // A point is 1/72 inch, so the expected value is pt * 160 * scaledDensity / 72, truncated;
        // at density 1, 12 pt gives 26.
        assertEquals((int) (12 * 160.0 * density / 72), IcoGdi.iGdi_PtToPixelX(12));
        // Sp converts by multiplying by scaledDensity and truncating.
        assertEquals((int) (14 * density), IcoGdi.iGdi_SpToPixelY(14));
    }

    @Test
    public void delayedCommandIsPostedAfterItsDelay() {
        TestApp.shown();
        // Posts message code 30, keyed by the pair (7, 8), with a 500 ms delay.
        IcoApp.iMain_PostDelayedCommand(new IcoMsg(30, 1), 7, 8, 500);
        // At 499 ms nothing has been queued yet; the last millisecond releases it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(TestApp.next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(30, TestApp.next().getCode());
        // Once the message is posted, the pending entry for (7, 8) is gone.
        assertNull(IcoApp.iMain_GetPostDelayedCommand(7, 8));
    }
}
