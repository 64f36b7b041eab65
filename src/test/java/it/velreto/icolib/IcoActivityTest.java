/*
 * Drives the library's activity through Robolectric with the TestApp helper and checks what
 * reaches the engine thread, which is observed only through its printed lines of the form "engine:
 * cmd <code> <id> ...". Each test starts the app, acts on the activity, its controller or a view,
 * waits for the matching printed line and then stops the app. The lifecycle test asserts that
 * stopping ends the engine thread and finishes the activity. Codes are compared as literal
 * numbers: the tests check that they arrive, not what the engine does with them.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IcoActivityTest {

    @Test
    public void startRunsTheEngineAndMakesTheMainFrameTheContent() throws Exception {
        TestApp app = TestApp.start();
        assertTrue(TestApp.printed().contains("engine: initialized"));
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        // The main frame must be the first child of the content view, so start has already made it
        // the activity's content.
        assertEquals(IcoApp.iMain_GetMainFrame(), content.getChildAt(0));
        app.stop();
    }

    @Test
    public void lifecycleReachesTheEngineAndDestroyEndsIt() throws Exception {
        TestApp app = TestApp.start();
        // The frame's id is part of every expected line, so it is read once before the lifecycle
        // calls.
        int frame = IcoApp.iMain_GetMainFrame().GetJID();
        app.controller.pause();
        // The command is printed by the engine thread, so the test waits for the line rather than
        // asserting right after pause.
        app.waitFor("engine: cmd 120 " + frame + " ");
        app.controller.resume();
        app.waitFor("engine: cmd 121 " + frame + " ");
        app.activity.onBackPressed();
        app.waitFor("engine: cmd 11 " + frame + " ");

        // Waits for layout so that the frame has a nonzero width before the orientation changes.
        app.waitUntil(() -> IcoApp.iMain_GetMainFrame().getWidth() > 0);
        // Switching to landscape and handing the new configuration to the controller is expected
        // to produce code 12 for the frame.
        RuntimeEnvironment.setQualifiers("+land");
        app.controller.configurationChange(new Configuration(app.activity.getResources().getConfiguration()));
        app.waitFor("engine: cmd 12 " + frame + " ");

        app.stop();
        assertTrue(TestApp.printed().contains("engine: destroyed"));
        assertTrue(!IcoApp.m_IcoThread.isAlive());
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void clickOnALabelReachesTheEngine() throws Exception {
        TestApp app = TestApp.start();
        // The label attaches to the main frame by its id; idle lets the main looper finish adding
        // it before the click.
        LabelView label = new LabelView(app.activity, 0, IcoApp.iMain_GetMainFrame().GetJID(), 0, 0, 100, 40, "");
        TestApp.idle();
        label.performClick();
        // A click message is keyed by the label's own object id, not the frame's.
        app.waitFor("engine: cmd 4 " + label.getObjectId() + " ");
        app.stop();
    }

    @Test
    public void billingIsBoundOnStartAndThePurchaseResultIsStoredAndPosted() throws Exception {
        TestApp app = TestApp.start();
        // The billing flag is set during start, and the first service started must target the
        // store package.
        assertTrue(IcoApp.m_StoreServiceOK);
        assertEquals("com.android.vending", shadowOf(app.activity).getNextStartedService().getPackage());
        int frame = IcoApp.iMain_GetMainFrame().GetJID();

        // A successful purchase result: response code 0, JSON purchase data and a signature.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"full\",\"purchaseState\":0}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig");
        app.activity.onActivityResult(1001, Activity.RESULT_OK, data);
        // The JSON object is flattened into key=value pairs, each ending in a semicolon, and
        // stored with the signature in static fields.
        assertEquals("productId=full;purchaseState=0;", IcoApp.m_StoreInfoAcquisto);
        assertEquals("sig", IcoApp.m_StoreSignatureAcquisto);
        // On success the message carries -1 and then the response code 0; the failure below, with
        // RESPONSE_CODE 7 and no purchase data, carries 0 and then 7.
        app.waitFor("engine: cmd 110 " + frame + " -1 0 ");

        app.activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
        app.waitFor("engine: cmd 110 " + frame + " 0 7 ");
        app.stop();
    }
}
