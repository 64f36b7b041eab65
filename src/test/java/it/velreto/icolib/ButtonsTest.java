/*
 * Robolectric tests that build bitmap buttons and labels on the main frame of a shown TestApp.
 * They check what each view displays, how its pressed background is coloured, and that a click
 * queues a command carrying the view's id. Images come from a PNG resource, a PNG written to the
 * tmp dir and blank IcoBitmaps.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {

    /**
     * Resolved against the working directory, so the tests expect to run from the module root; the
     * first assertion relies on this image being 24 pixels wide.
     */
    static final String PNG = new File("src/test/resources/erase.png").getAbsolutePath();

    /**
     * A w by h IcoBitmap, used where only the size matters.
     */
    static IcoBitmap blank(int w, int h) {
        IcoBitmap b = new IcoBitmap();
        b.SetWidth(w);
        b.SetHeight(h);
        b.CreateBitmap();
        return b;
    }

    /**
     * Empties the queue first so the click's command is the next one; it must have code 4 and the
     * view's id as extra.
     */
    static void assertClick(android.view.View v, int id) {
        TestApp.drain();
        v.performClick();
        IcoMsg m = TestApp.next();
        assertEquals(4, m.getCode());
        assertEquals(id, m.getExtra());
    }

    @Test
    public void buttonsAndLabelsShowTheirContentAndPostClicks() throws Exception {
        TestApp app = TestApp.shown();
        int frame = IcoApp.iMain_GetMainFrame().GetJID();
        // A 10x10 PNG, so the checked state shows an image of a different width from the unchecked
        // one.
        File checked = new File(IcoApp.iMain_GetTmpDataDir(), "checked.png");
        try (FileOutputStream out = new FileOutputStream(checked)) {
            blank(10, 10).GetBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        BitmapButton bb = new BitmapButton(app.activity, 0, frame, 0, 0, 30, 30,
                "UNCHECKEDBITMAP=" + PNG + ";CHECKEDBITMAP=" + checked);
        assertEquals(24, ((BitmapDrawable) bb.getDrawable()).getBitmap().getWidth());
        // State 1 switches to the checked image, 10 wide.
        bb.setState(1);
        assertEquals(10, ((BitmapDrawable) bb.getDrawable()).getBitmap().getWidth());
        assertClick(bb, bb.getObjectId());

        BitmapButton2 b2 = new BitmapButton2(app.activity, 0, frame, 0, 0, 30, 30, "BITMAPSCALE=50");
        // BITMAPSCALE=50 halves the 40x20 bitmap to 20x10.
        b2.setBitmapById(blank(40, 20).GetJID());
        assertEquals(20, b2.getBitmapWidth());
        assertEquals(10, b2.getBitmapHeight());
        assertClick(b2, b2.getObjectId());

        LabelView label = new LabelView(app.activity, 0, frame, 0, 0, 100, 30, "ALIGN=R");
        label.setCaption("Hi");
        label.setLabelColor(0xFF112233);
        assertEquals("Hi", label.getText().toString());
        assertEquals(Gravity.RIGHT, label.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(0xFF112233, label.getCurrentTextColor());
        assertClick(label, label.getObjectId());
    }

    @Test
    public void pressedColourIsTheBaseLightened() {
        TestApp app = TestApp.shown();
        int frame = IcoApp.iMain_GetMainFrame().GetJID();
        LabelView label = new LabelView(app.activity, 0, frame, 0, 0, 100, 30, "");
        label.setFillColor(0xFFFFFFFF);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) label.getBackground().getCurrent()).getColor());
        // White pressed must read 0xFFE5E5E5.
        label.setPressed(true);
        assertEquals(0xFFE5E5E5, ((ColorDrawable) label.getBackground().getCurrent()).getColor());

        BitmapButton2 b2 = new BitmapButton2(app.activity, 0, frame, 0, 0, 30, 30, "");
        b2.setFillColor(0xFF000000);
        assertEquals(0xFF000000, ((ColorDrawable) b2.getBackground().getCurrent()).getColor());
        // Black pressed must read 0xFF7F7F7F, the value iMain_ColorLighten gives for black with f
        // 0.5.
        b2.setPressed(true);
        assertEquals(0xFF7F7F7F, ((ColorDrawable) b2.getBackground().getCurrent()).getColor());
    }

    @Test
    public void bitmapScaleAgainstAReferenceHeight() {
        TestApp app = TestApp.shown();
        BitmapButton2 b2 = new BitmapButton2(app.activity, 0, IcoApp.iMain_GetMainFrame().GetJID(), 0, 0, 30, 30,
                "BITMAPSCALE=50;BITMAPSCALEREFSY=80");
        b2.setBitmapById(blank(40, 20).GetJID());
        // The reference height changes the factor: the same 40x20 bitmap comes out 80x40 instead
        // of 20x10.
        assertEquals(80, b2.getBitmapWidth());
        assertEquals(40, b2.getBitmapHeight());
        // An id with no object behind it keeps the previous bitmap.
        b2.setBitmapById(-7);
        assertEquals(80, b2.getBitmapWidth());
    }
}
