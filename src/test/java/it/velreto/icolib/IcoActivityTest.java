package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IcoActivityTest {

    @Test
    public void startRunsTheEngineAndMakesTheMainFrameTheContent() throws Exception {
        TestApp app = TestApp.start();
        assertTrue(TestApp.printed().contains("engine: initialized"));
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        assertEquals(IcoApp.iMain_GetMainFrame(), content.getChildAt(0));
        app.stop();
        assertTrue(TestApp.printed().contains("engine: destroyed"));
    }
}
