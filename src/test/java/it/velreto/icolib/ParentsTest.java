/*
 * Tests IcoApp's registry of Java objects by id and how views find, join and leave their parents,
 * using an activity that is only created and shown, with no engine thread. The views are built
 * against the main frame's id, a scroll container's id, or -1. Each test then checks getParent(),
 * the child count, visibility or drawables. A test can add, hide or remove views freely because
 * each one calls TestApp.shown() first, which clears the queue and places a new main frame.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParentsTest {

    @Test
    public void idsAndParents() throws Exception {
        TestApp app = TestApp.shown();
        IcoMainFrame frame = IcoApp.iMain_GetMainFrame();
        Object plain = new Object();
        int id = IcoApp.iMain_AddJavaObj(plain);
        assertSame(plain, IcoApp.iMain_GetJavaObj(id));
        assertEquals(id, IcoApp.iMain_GetJID(plain));
        // An object that was never registered gives -1, and a negative id gives null.
        assertEquals(-1, IcoApp.iMain_GetJID(new Object()));
        assertNull(IcoApp.iMain_GetJavaObj(-5));

        LabelView label = new LabelView(app.activity, 0, frame.GetJID(), 0, 0, 50, 20, "");
        assertSame(frame, label.getParent());
        ScrollContainer scroll = new ScrollContainer(app.activity, 0, frame.GetJID(), 0, 0, 100, 100, "");
        // The parent id may be any registered container, not only the main frame.
        GestureView inner = new GestureView(app.activity, 0, scroll.getObjectId(), 0, 0, 50, 20, "");
        assertSame(scroll, inner.getParent());
        // Adding a view to the parent it already has leaves one child, not two.
        IcoApp.iMain_AddToParent(inner, scroll.getObjectId());
        assertEquals(1, scroll.getChildCount());
        // A parent id of -1 places the view straight into the activity's content view.
        GestureView loose = new GestureView(app.activity, 0, -1, 0, 0, 30, 30, "");
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        assertSame(content, loose.getParent());

        IcoApp.iMain_RemoveFromParent(label, frame.GetJID());
        IcoApp.iMain_RemoveFromParent(inner, scroll.getObjectId());
        // Removing a view that is already detached is repeated on purpose, and must not throw.
        IcoApp.iMain_RemoveFromParent(inner, scroll.getObjectId());
        assertNull(label.getParent());
        assertNull(inner.getParent());

        // An attach called off the main thread is posted to the main looper. So the parent stays
        // null until TestApp.idle() runs the pending task.
        Thread t = new Thread(() -> IcoApp.iMain_AddToParent(label, frame.GetJID()));
        t.start();
        t.join();
        assertNull(label.getParent());
        TestApp.idle();
        assertSame(frame, label.getParent());
    }

    @Test
    public void commandViewsAttachOnShowAndDetachOnHide() {
        TestApp app = TestApp.shown();
        IcoMainFrame frame = IcoApp.iMain_GetMainFrame();
        CommandView cv = new CommandView(app.activity, 0, frame.GetJID());
        // Unlike the other views, a CommandView2 given -1 starts detached.
        CommandView2 cv2 = new CommandView2(app.activity, 0, -1, 0, 0, 40, 40, "");
        assertSame(frame, cv.getParent());
        assertNull(cv2.getParent());
        // With setShown, 0 hides a view and detaches it, while -1 shows it and attaches it to the
        // main frame.
        cv.setShown(0);
        cv2.setShown(-1);
        assertNull(cv.getParent());
        assertSame(frame, cv2.getParent());
        cv.setShown(-1);
        cv.setShown(-1);
        cv2.setShown(0);
        assertSame(frame, cv.getParent());
        assertEquals(View.VISIBLE, cv.getVisibility());
        assertNull(cv2.getParent());
        // A hidden CommandView2 is also set INVISIBLE as well as detached.
        assertEquals(View.INVISIBLE, cv2.getVisibility());
    }

    @Test
    public void progressTakesItsDrawableFromRes() {
        TestApp app = TestApp.shown();
        int frame = IcoApp.iMain_GetMainFrame().GetJID();
        ProgressView plain = new ProgressView(app.activity, 0, frame, 0, 0, 40, 40, "", 0);
        // A RES=drawable/name option replaces the indeterminate drawable with that resource, which
        // loads as a BitmapDrawable. The plain view keeps the default drawable.
        ProgressView custom = new ProgressView(app.activity, 0, frame, 0, 0, 40, 40, "RES=drawable/abc_ic_star_black_16dp", 0);
        assertTrue(custom.isIndeterminate());
        assertNotNull(custom.getIndeterminateDrawable());
        assertTrue(custom.getIndeterminateDrawable() != plain.getIndeterminateDrawable());
        assertEquals(android.graphics.drawable.BitmapDrawable.class, custom.getIndeterminateDrawable().getClass());
    }
}
