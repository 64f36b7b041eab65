/*
 * Exercises IcoEdit, a text field that places bitmap buttons, described by the B0 and B1 entries
 * of its parameter string, beside itself in the main frame. The tests check that the buttons show
 * and hide as text appears and clears, and that padding keeps the text clear of them. They also
 * check button placement when the edit is sized or moved, focus colours, selection bounds and the
 * mic button's speech round trip. Engine messages are read from TestApp's queue in order, so the
 * queue is drained before each step whose message is checked.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.speech.RecognizerIntent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IcoEditTest {

    /**
     * Every button bitmap here is this 24x24 image.
     */
    static final String PNG = ButtonsTest.PNG;

    /**
     * Takes the next queued message and fails unless its code matches, returning the message so
     * its fields can be checked.
     */
    static IcoMsg expect(int code) {
        IcoMsg m = TestApp.next();
        assertEquals(code, m.getCode());
        return m;
    }

    @Test
    public void typingButtonsModesAndEndOfInput() {
        TestApp app = TestApp.shown();
        IcoMainFrame frame = IcoApp.iMain_GetMainFrame();
        IcoEdit edit = new IcoEdit(app.activity, 0, frame.GetJID(), 10, 10, 200, 40,
                "B0=ANNULLA;B0.BITMAP=" + PNG + ";B1=CONFERMA;B1.BITMAP=" + PNG);
        // The buttons are added to the frame right after the edit, so children 1 and 2 are the
        // erase and confirm buttons.
        View erase = frame.getChildAt(1);
        View confirm = frame.getChildAt(2);
        // With no text, the erase button starts hidden.
        assertEquals(View.INVISIBLE, erase.getVisibility());

        edit.append("abc");
        assertEquals("abc", edit.getTextValue());
        assertEquals(View.VISIBLE, erase.getVisibility());
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // Right padding becomes 48 once the buttons show, matching two 24-pixel bitmaps side by
        // side.
        assertEquals(48, edit.getPaddingRight());

        // Drops the messages from creation and typing, so the next message read belongs to the
        // editor action.
        TestApp.drain();
        // The done action posts code 14, with the edit's object id in extra.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(edit.getObjectId(), expect(14).getExtra());

        // Clicking erase clears the text, hides both buttons and posts code 19 with the edit id
        // and arg1 set to 1.
        erase.performClick();
        assertEquals("", edit.getTextValue());
        assertEquals(View.INVISIBLE, erase.getVisibility());
        assertEquals(View.INVISIBLE, confirm.getVisibility());
        IcoMsg m = expect(19);
        assertEquals(edit.getObjectId(), m.getExtra());
        assertEquals(1, m.getArg1());

        // setContent puts the caret at the end, so both selection ends are 5 for "hello".
        edit.setContent("hello");
        int[] range = edit.getSelectionRange();
        assertEquals(5, range[0]);
        assertEquals(5, range[1]);
        // Passing -1 turns on password masking, removes the key listener and shows a right-hand
        // search icon.
        edit.setPasswordMode(-1);
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
        edit.setKeyListenerMode(-1);
        assertNull(edit.getKeyListener());
        edit.setSearchIconMode(-1);
        assertNotNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void focusColoursUnlessShadowed() {
        TestApp app = TestApp.shown();
        int frame = IcoApp.iMain_GetMainFrame().GetJID();
        IcoEdit edit = new IcoEdit(app.activity, 0, frame, 0, 0, 200, 40, "");
        // SHADOW=1 makes this edit skip the plain colour background.
        IcoEdit shadowed = new IcoEdit(app.activity, 0, frame, 0, 50, 200, 40, "SHADOW=1");
        for (IcoEdit e : new IcoEdit[] {edit, shadowed}) {
            e.setUnfocusedColor(0xFF111111);
            e.setFocusedColor(0xFF222222);
        }
        // Focus gives edit the focused colour. Moving focus to shadowed returns edit to its
        // unfocused colour, while shadowed's background is never a ColorDrawable.
        edit.requestFocus();
        assertEquals(0xFF222222, ((ColorDrawable) edit.getBackground()).getColor());
        shadowed.requestFocus();
        assertEquals(0xFF111111, ((ColorDrawable) edit.getBackground()).getColor());
        assertTrue(!(shadowed.getBackground() instanceof ColorDrawable));
    }

    @Test
    public void selectRangeBounds() {
        TestApp app = TestApp.shown();
        IcoEdit edit = new IcoEdit(app.activity, 0, IcoApp.iMain_GetMainFrame().GetJID(), 0, 0, 200, 40, "");
        edit.setContent("hello world");
        // Ends given in reverse order are swapped, so (7, 3) selects 3 to 7.
        edit.selectRange(7, 3);
        assertEquals(3, edit.getSelectionStart());
        assertEquals(7, edit.getSelectionEnd());
        // A negative start collapses the selection to a caret at the end, here 5.
        edit.selectRange(-1, 5);
        assertEquals(5, edit.getSelectionStart());
        assertEquals(5, edit.getSelectionEnd());
        // With both ends negative, the caret goes to 0.
        edit.selectRange(-1, -1);
        assertEquals(0, edit.getSelectionEnd());
    }

    @Test
    public void buttonsStackFromTheRightEdgeAndCentreAndFollowTheEdit() {
        TestApp app = TestApp.shown();
        IcoMainFrame frame = IcoApp.iMain_GetMainFrame();
        // B1 has no BITMAP, so no view is created for it; PADDINGTOP adds to the top padding.
        IcoEdit edit = new IcoEdit(app.activity, 0, frame.GetJID(), 10, 20, 300, 60,
                "B0=MIC;B0.BITMAP=" + PNG + ";B0.MARGINLEFT=4;B0.MARGINRIGHT=6;B0.MARGINTOP=2;B0.MARGINBOTTOM=4;B1=XYZ;PADDINGTOP=5");
        int top = edit.getPaddingTop();
        // setSize is called twice to show that PADDINGTOP is added once, not on every call.
        edit.setSize(300, 60);
        edit.setSize(300, 60);
        assertEquals(top + 5, edit.getPaddingTop());
        View mic = frame.getChildAt(1);
        // The frame holds only the edit and the mic button.
        assertEquals(2, frame.getChildCount());
        assertEquals(View.VISIBLE, mic.getVisibility());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mic.getLayoutParams();
        // The button's left edge is x + width - bitmap width - right margin 6 - left margin 4,
        // that is 10 + 300 - 24 - 10 = 276.
        assertEquals(10 + 300 - 24 - 10, lp.leftMargin);
        // The button is centred vertically in the edit's height minus the bitmap and the top and
        // bottom margins: 20 + (60 - 24 - 6) / 2 = 35.
        assertEquals(20 + (60 - 24 - 6) / 2, lp.topMargin);
        // Moving the edit shifts the button through the same layout params object.
        edit.setPosition(50, 70);
        assertEquals(50 + 300 - 24 - 10, lp.leftMargin);
        assertEquals(70 + (60 - 24 - 6) / 2, lp.topMargin);
    }

    @Test
    public void micStartsTheRecognizerAndItsResultFillsTheEdit() {
        TestApp app = TestApp.shown();
        IcoMainFrame frame = IcoApp.iMain_GetMainFrame();
        IcoEdit edit = new IcoEdit(app.activity, 0, frame.GetJID(), 0, 0, 200, 40, "B0=MIC;B0.BITMAP=" + PNG);
        TestApp.drain();
        // The mic click posts code 19 with arg1 set to 3 and starts a speech recognizer for a
        // result.
        frame.getChildAt(1).performClick();
        assertEquals(3, expect(19).getArg1());
        Intent asked = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());

        ArrayList<String> said = new ArrayList<>();
        said.add("ciao");
        // Delivering the recognizer's first result fills the edit with "ciao" and posts code 18
        // with the edit's id.
        shadowOf(app.activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        assertEquals("ciao", edit.getTextValue());
        assertEquals(edit.getObjectId(), expect(18).getExtra());
    }
}
