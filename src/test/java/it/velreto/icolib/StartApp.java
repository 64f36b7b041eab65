package it.velreto.icolib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts IcoActivity under Robolectric as Android starts it, with the engine stand-in printing
 * what it receives, lets it run for a moment, then closes it: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        TestApp app = TestApp.start();
        long end = System.currentTimeMillis() + 1000;
        app.waitUntil(() -> System.currentTimeMillis() > end);
        app.stop();
    }
}
