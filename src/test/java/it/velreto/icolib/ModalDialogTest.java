/*
 * Checks ModalDialog.showBlocking, which waits in a nested loop until the dialog closes and
 * returns a result tied to how it closed. Each test builds a dialog from a preset number and acts
 * on it through the AlertDialog that was shown.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ModalDialogTest {

    /**
     * Shows the dialog on a thread of its own looper, as showBlocking needs, and from inside its
     * nested loop does what the user does.
     */
    static int show(int preset, java.util.function.Consumer<AlertDialog> user) throws Exception {
        TestApp app = TestApp.shown();
        // The dialog thread writes the result, and the caller reads it after join.
        int[] result = {0};
        Thread t = new Thread(() -> {
            Looper.prepare();
            ModalDialog dialog = new ModalDialog(app.activity, preset, 0);
            dialog.setDialogTitle("Title");
            dialog.setDialogMessage("Message");
            // Posted before showBlocking, so the action runs inside the nested loop after the
            // dialog has been shown.
            new Handler(Looper.myLooper()).post(() -> user.accept((AlertDialog) ShadowAlertDialog.getLatestDialog()));
            result[0] = dialog.showBlocking();
        });
        t.start();
        // The 10 s timeout stops a stuck dialog from hanging the test; the result then stays 0.
        t.join(10000);
        return result[0];
    }

    @Test
    public void showBlockingReturnsThePressedButtonsResult() throws Exception {
        // Preset 2's negative button returns 3.
        assertEquals(3, show(2, d -> d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
    }

    @Test
    public void cancelGivesOne() throws Exception {
        // Cancelling the preset 4 dialog returns 1.
        assertEquals(1, show(4, d -> d.cancel()));
    }

    @Test
    public void laterSlotsOnTheSamePositionWin() throws Exception {
        // With preset 7, the positive button returns 6.
        assertEquals(6, show(7, d -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
    }
}
