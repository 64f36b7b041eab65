/*
 * Turns gestures on its view into IcoApp messages, each carrying the view's id from iMain_GetJID
 * and the touch or velocity values: 7 for a confirmed single tap, 9 for a long press, and 13 for a
 * fast, mostly horizontal fling. For a FlingView it also drags, flings and stops scrolling
 * directly. It uses the dirty flag so that the tap which stops a running scroll sends nothing.
 */
package it.velreto.icolib;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private View view = null;

    public void reset() {
    }

    public ViewGestureListener(View init_view) {
        view = init_view;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) { return true; }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // dirty was set by onDown when this tap stopped a running scroll; the tap is consumed once
        // and the flag is cleared.
        if (view instanceof FlingView)
            if (((FlingView)view).dirty) {
                ((FlingView)view).dirty = false;
                return true;
            }

        IcoApp.iMain_PostIcoCmd(new IcoMsg(7, IcoApp.iMain_GetJID(view), (int) event.getX(), (int) event.getY()));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        IcoApp.iMain_PostIcoCmd(new IcoMsg(9, IcoApp.iMain_GetJID(view), (int) event.getX(), (int) event.getY()));
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) { return true; }
    @Override
    public boolean onDoubleTapEvent(MotionEvent event) { return true; }

    @Override
    public boolean onDown(MotionEvent e) {
        if (view instanceof FlingView) {
            ((FlingView)view).dirty = false;
            if (! ((FlingView)view).scroller.isFinished())
                ((FlingView)view).dirty = true;
            ((FlingView)view).resetScroll();
        }
        // Returning true from onDown is what lets GestureDetector report the later scroll, fling
        // and tap events.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float dx, float dy) {
        // A HorizontalScroller scrolls only when its name carries HSCROLL=1, and only
        // horizontally.
        if (view instanceof FlingView)
            ((FlingView)view).dragBy(dx, dy);
        else if (view instanceof HorizontalScroller)
            if (IcoApp.iMain_ParseStringGetString(((HorizontalScroller)view).getName(), "HSCROLL", "0").equals("1"))
                ((HorizontalScroller)view).scrollBy((int)dx, 0);

        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velX, float velY) {
        final float SWIPEMIN = 2000f;

        // Example: velX 3000 and velY 1000 pass both tests and post 13. velX 3000 with velY 1600
        // fails the second test (3000 < 3200) and goes to flingBy with negated velocities.
        if (Math.abs(velX) > SWIPEMIN && Math.abs(velX) > Math.abs(velY) * 2f)
            IcoApp.iMain_PostIcoCmd(new IcoMsg(13, IcoApp.iMain_GetJID(view), (int) velX, (int) velY));
        else
            if (view instanceof FlingView)
                ((FlingView)view).flingBy(-velX, -velY);

        return true;
    }
}
