/*
 * Robolectric tests of IcoGdi command lists built with TestApp.list. Each list is played onto a
 * 40x40 bitmap or drawn through a view that holds it, then checked pixel by pixel. A pixel still
 * at 0 shows the list did not paint there.
 */
package it.velreto.icolib;

import static it.velreto.icolib.TestApp.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    static final int RED = 0xFFFF0000;
    static final int BLUE = 0xFF0000FF;
    /**
     * The reference list: every check on it expects red at (5, 5) and 0 at (15, 15).
     */
    static final byte[] RED_RECT = list('e', RED, 'j', 0, 0, 10, 10);

    /**
     * A new ARGB_8888 bitmap starts fully transparent, so an untouched pixel reads 0.
     */
    static Bitmap play(byte[] cmds) {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        IcoGdi.PlayCmdList(cmds, new Canvas(b));
        return b;
    }

    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void viewsDrawTheirListsAndAskForOneWhenEmpty() {
        TestApp app = TestApp.shown();
        IcoMainFrame frame = IcoApp.iMain_GetMainFrame();
        int parent = frame.GetJID();
        CommandView cv = new CommandView(app.activity, 0, parent);
        // Sized -1 (match parent): they draw at the size they are laid out at.
        CommandView2 cv2 = new CommandView2(app.activity, 0, parent, 0, 0, -1, -1, "");
        GestureView gv = new GestureView(app.activity, 0, parent, 0, 0, -1, -1, "");
        cv2.setShown(-1);
        TestApp.idle();
        TestApp.drain();

        // After setShown(-1) and the idle, the empty CommandView2 must skip drawing and must have
        // queued a code 5 command with its own id.
        assertTrue(cv2.willNotDraw());
        IcoMsg m = IcoApp.iMain_GetIcoCmd();
        assertEquals(5, m.getCode());
        assertEquals(cv2.getObjectId(), m.getExtra());

        // Each view gets the same list through its own setter.
        frame.setCmdList(RED_RECT.length, ByteBuffer.wrap(RED_RECT), true);
        cv.setCommands(RED_RECT.length, ByteBuffer.wrap(RED_RECT), true);
        cv2.setCommandData(RED_RECT.length, ByteBuffer.wrap(RED_RECT), true);
        gv.setCommands(RED_RECT.length, ByteBuffer.wrap(RED_RECT), true);
        for (View v : new View[] {frame, cv, cv2, gv}) {
            // v.toString() names the failing view in the assertion message.
            assertEquals(v.toString(), RED, draw(v).getPixel(5, 5));
            assertEquals(0, draw(v).getPixel(15, 15));
        }
    }

    @Test
    public void penBrushLinesAndRectangles() {
        Bitmap b = play(list('d', 3, BLUE, 'f', 0, 30, 'h', 39, 30, 'e', RED, 'j', 0, 0, 10, 10, 'k', 20, 0, 10, 10));
        assertEquals(BLUE, b.getPixel(20, 30));
        assertEquals(RED, b.getPixel(5, 5));
        assertEquals(BLUE, b.getPixel(20, 5));
        assertEquals(0, b.getPixel(25, 5));
    }

    @Test
    public void shadeIsTranslucentGrey() {
        Bitmap b = play(list('e', Color.WHITE, 'j', 0, 0, 10, 10, 'l', 0, 0, 10, 10));
        // Shading white must change it and keep red equal to blue, a grey.
        int p = b.getPixel(5, 5);
        assertNotEquals(Color.WHITE, p);
        assertEquals(Color.red(p), Color.blue(p));
    }

    @Test
    public void bitmapsAreCopiedByTheirId() {
        TestApp.shown();
        IcoBitmap src = new IcoBitmap();
        src.SetWidth(10);
        src.SetHeight(10);
        src.CreateBitmap();
        src.GetBitmap().eraseColor(BLUE);
        // The first copy maps source (0,0)-(9,9) onto (20,20)-(29,29); the second names id 999999,
        // which the test expects no object to have, and must paint nothing.
        Bitmap b = play(list('o', src.GetJID(), 0, 0, 9, 9, 20, 20, 29, 29, 'o', 999999, 0, 0, 9, 9, 0, 0, 9, 9));
        assertEquals(BLUE, b.getPixel(25, 25));
        assertEquals(BLUE, b.getPixel(29, 29));
        assertEquals(0, b.getPixel(30, 30));
        assertEquals(0, b.getPixel(5, 5));
    }

    @Test
    public void fontAndText() {
        TestApp.shown();
        String font = IcoAppTest.FONT;
        // The font name goes in after its length. Glyph placement is not pinned down, so the check
        // only asks that some pixel turned red.
        Bitmap b = play(list('m', font.length(), font, 'n', RED, 2, 30, 3, "WWW"));
        boolean red = false;
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 40; y++)
                red |= b.getPixel(x, y) == RED;
        assertTrue(red);
    }

    @Test
    public void skippedAndUnknownOpcodesKeepTheStreamAligned() {
        // If any leading opcode took the wrong number of values, the rest would be read out of
        // step and (5, 5) would not be red; (15, 15) must stay 0.
        Bitmap b = play(list('w', 'x', 1, 2, 3, 4, '?', 'e', RED, 'j', 0, 0, 0, 10, 'j', 0, 0, 10, 10));
        assertEquals(RED, b.getPixel(5, 5));
        assertEquals(0, b.getPixel(15, 15));
    }
}
