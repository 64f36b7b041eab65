/*
 * Draws a view either by replaying a byte command list through IcoGdi or by copying its on-screen
 * rectangle out of a shared bitmap, and turns drags and flings into scroll deltas posted to IcoApp
 * as IcoMsg 6 commands. Touch goes through a GestureDetector with a ViewGestureListener; dragBy
 * and flingBy take distances and velocities, and flingBy starts a Scroller that onScrollTick polls
 * every 25 ms through the IcoApp handler. Once a delta is posted, the flinging flag holds back
 * further deltas until postFlingCommand, which onDraw calls after each draw, clears it and sends
 * what accumulated. updateCommands delivers new drawing, and scrollCachedBitmap moves already
 * drawn pixels so only an exposed strip needs new commands. Cached pixels count as stale whenever
 * bitmapAge differs from IcoApp.BitmapAge.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import java.nio.ByteBuffer;

public class FlingView extends View {

    /**
     * Scrollbar metrics reported through the compute overrides below; flingBy also uses the offset
     * as the fling start and twice the range as the fling bound.
     */
    private int hScrollRange;
    private int hScrollOffset;
    private int hScrollExtent;

    private int vScrollRange;
    private int vScrollOffset;
    private int vScrollExtent;

    public FlingView(Context context, int type, int parentId, int x, int y, int width, int height, String args) {
        super(context);
        init(context, type, parentId, x, y, width, height, args);
    }

    public int getViewId() {
        return viewData.id;
    }

    @Override
    protected boolean awakenScrollBars(int startDelay) {
        return super.awakenScrollBars(startDelay);
    }

    /**
     * These overrides return only the values stored by setHorizontalScroll and setVerticalScroll,
     * so scrollbar sizes follow the caller's metrics rather than the view's own scroll position.
     */
    @Override
    protected int computeHorizontalScrollExtent() {
        return hScrollExtent;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return hScrollOffset;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return hScrollRange;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return vScrollExtent;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return vScrollOffset;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return vScrollRange;
    }

    /**
     * With the flag cleared, the next dragBy whose accumulated distance reaches a whole pixel
     * posts at once instead of waiting for postFlingCommand.
     */
    void clearFlingFlag() {
        flinging = false;
    }

    /**
     * A bitmap-backed view draws only when willNotDraw returns false; that call may first repaint
     * the bitmap or request new commands. With no bitmap the short-circuit skips willNotDraw and
     * always draws.
     */
    @Override
    public void draw(Canvas canvas) {
        if (getVisibility()!=VISIBLE)
            return;
        if (bitmap == null || !willNotDraw()) {
            super.draw(canvas);
        }
    }

    /**
     * The scheduled flag keeps at most one tick message queued per view, so repeated calls while a
     * fling runs do not stack timers.
     */
    void continueFling() {
        scroller.computeScrollOffset();
        if (!scroller.isFinished() && !scheduled) {
            scheduleScrollTick();
        }
    }

    /**
     * The message uses this view as obj, which is what lets removeMessages(5, this) in dragBy and
     * postFlingCommand cancel a queued tick.
     */
    void scheduleScrollTick() {
        scheduled = true;
        Message msg = IcoApp.iMain_GetIcoHandler().obtainMessage(5);
        msg.obj = this;
        msg.arg1 = IcoApp.iMain_GetJID(this);
        msg.arg2 = 69;
        IcoApp.iMain_GetIcoHandler().sendMessageDelayed(msg, 25);
    }

    /**
     * Advances the scroller and re-queues itself until the scroller finishes. While flinging is
     * set, positions are read but nothing is sent, and scrollX/scrollY stay put, so the skipped
     * distance is folded into the next delta: scrollX 100 with the scroller at 130 posts dx 30 and
     * moves the baseline to 130.
     */
    void onScrollTick() {
        scheduled = false;
        scroller.computeScrollOffset();
        if (!scroller.isFinished()) {
            if (flinging) {
                scroller.getCurrX();
                scroller.getCurrY();
            } else {
                scroller.computeScrollOffset();
                if (!scroller.isFinished()) {
                    int currX = scroller.getCurrX();
                    int currY = scroller.getCurrY();
                    int dx = currX - scrollX;
                    int dy = currY - scrollY;
                    scrollX = currX;
                    scrollY = currY;
                    if (dx != 0 || dy != 0) {
                        flinging = true;
                        IcoApp.iMain_PostIcoCmd(new IcoMsg(6, IcoApp.iMain_GetJID(this), dx, dy));
                    }
                }
            }
            scheduleScrollTick();
        }
    }

    /**
     * A tick already queued may still arrive, but it finds the scroller finished and stops without
     * re-queuing.
     */
    void resetScroll() {
        scroller.forceFinished(true);
        scheduled = false;
        flinging = false;
        pendingDx = 0;
        pendingDy = 0;
    }

    /**
     * A valid bitmap is copied directly. A stale one on a visible view marks the scroll strip
     * unusable and posts drawMsg instead. With no bitmap the command list is replayed onto the
     * canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            if (bitmap != null) {
                if (bitmapAge != IcoApp.BitmapAge) {
                    bitmapValid = false;
                }
                if (bitmapValid) {
                    getLocationOnScreen(location);
                    srcRect.left = 0;
                    srcRect.top = 0;
                    srcRect.right = w;
                    srcRect.bottom = h;
                    // The shared bitmap is addressed in screen coordinates. A 100x50 view at
                    // screen (40, 200) copies source (40,200)-(140,250) to destination
                    // (0,0)-(100,50).
                    srcRect.offset(location[0], location[1]);
                    dstRect.left = 0;
                    dstRect.top = 0;
                    dstRect.right = w;
                    dstRect.bottom = h;
                    canvas.clipRect(0, 0, w, h);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                } else if (getVisibility()==VISIBLE) {
                    cacheWidth = -1;
                    if (drawMsg != null) {
                        IcoApp.iMain_PostIcoCmd(drawMsg);
                    }
                }
            } else if (commands!=null && commands.length>0) {
                IcoGdi.PlayCmdList(commands, canvas);
            }
        }
        // Runs on every frame, so drag distance held back while a delta was outstanding is sent
        // once per draw.
        postFlingCommand();
    }

    /**
     * Starts from the layout params that setLayoutSize stores. EXACTLY replaces the value, AT_MOST
     * caps it (width 300 under AT_MOST 200 gives 200), and UNSPECIFIED keeps it.
     * scrollCachedBitmap relies on that last case when it calls measure(0, 0).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (wSpecMode == MeasureSpec.EXACTLY) {
            w = wSpecSize;
        } else if (wSpecMode == MeasureSpec.AT_MOST) {
            w = Math.min(w, wSpecSize);
        }
        if (hSpecMode == MeasureSpec.EXACTLY) {
            h = hSpecSize;
        } else if (hSpecMode == MeasureSpec.AT_MOST) {
            h = Math.min(h, hSpecSize);
        }
        setMeasuredDimension(w, h);
    }

    /**
     * Commands drawn for the old size are discarded. The willNotDraw call here can also post
     * drawMsg, because with no commands it reports the view invalid.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        commands = null;
        bitmapValid = false;
        cacheWidth = -1;
        if (getVisibility()==VISIBLE) {
            if (!willNotDraw()) {
                postInvalidate();
            }
        }
    }

    /**
     * Every touch goes to the gesture detector, and its result decides whether this view keeps the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * While hidden, the bitmap is marked stale and the scroll strip unusable. This makes a 129
     * list arriving later be dropped in updateCommands rather than drawn into an out-of-date
     * cache.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility==VISIBLE) {
            if (!willNotDraw()) {
                postInvalidate();
            }
        } else {
            bitmapValid = false;
            cacheWidth = -1;
        }
        dirty = false;
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        return super.performClick();
    }

    /**
     * Overridden to report whether content is unavailable, repairing it when possible; it has side
     * effects each time it is called. Without a bitmap, only a command list starting with 128
     * counts as drawable. With a bitmap, a stale age invalidates it, and a 128 list is replayed
     * into it at the view's screen position. If the view is still invalid and visible, drawMsg is
     * posted to ask for fresh commands.
     */
    @Override
    public boolean willNotDraw() {
        boolean invalid = false;
        if (bitmap == null) {
            // The first byte is masked because Java bytes are signed (128 is stored as -128). The
            // 0xFFFF sentinel for a null or empty list matches no case, so it falls to invalid.
            switch (commands==null||commands.length<=0 ? 0xFFFF : commands[0]&0xFF) {
                case 128:
                    break;
                default:
                    invalid = true;
                    break;
            }
        } else {
            if (bitmapAge != IcoApp.BitmapAge) {
                bitmapValid = false;
            }
            invalid = !bitmapValid;
            if (invalid && commands!=null && commands.length>0) {
                switch (commands[0]&0xFF) {
                    case 128:
                        drawCanvas = new Canvas(bitmap);
                        getLocationOnScreen(location);
                        drawCanvas.translate(location[0], location[1]);
                        drawCanvas.clipRect(0, 0, getWidth(), getHeight());
                        IcoGdi.PlayCmdList(commands, drawCanvas);
                        bitmapValid = true;
                        bitmapAge = IcoApp.BitmapAge;
                        drawCanvas = null;
                        invalid = false;
                        break;
                }
            }
        }
        if (invalid && getVisibility()==VISIBLE) {
            cacheWidth = -1;
            if (drawMsg != null) {
                IcoApp.iMain_PostIcoCmd(drawMsg);
            }
        }
        return invalid;
    }

    /**
     * Registration must come first, because getViewId reads viewData.id when the two messages are
     * built. The view starts invisible. The scroller is forced finished so isFinished is true
     * until the first fling, and setWillNotDraw(false) lets onDraw run.
     */
    public void init(
            Context context, int type, int parentId, int x, int y, int width, int height, String args) {
        viewData = new ViewData();
        viewData.type = type;
        viewData.id = IcoApp.iMain_AddJavaObj(this);
        viewData.parentId = parentId;
        viewData.parentRef = viewData.parentId;
        viewData.setTag(toString());

        drawMsg = new IcoMsg(5, getViewId());
        updateMsg = new IcoMsg(8, getViewId());

        IcoApp.iMain_AddToParent(this, viewData.parentId);
        setLayoutSize(width, height);
        setPosition(x, y);
        setVisibleFlag(0);

        gestureListener = new ViewGestureListener(this);
        gestureDetector = new GestureDetector(context, gestureListener);

        scroller = new Scroller(IcoApp.iMain_GetApplicationContext());
        scroller.forceFinished(true);
        setWillNotDraw(false);

        setAlpha(1);
        setBackground(null);
    }

    /**
     * Reuses the current params or creates new ones. An existing params object must be
     * RelativeLayout.LayoutParams, or the cast throws ClassCastException.
     */
    public void setLayoutSize(int width, int height) {
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp == null) lp = new RelativeLayout.LayoutParams(0, 0);
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    /**
     * Position is expressed as left and top margins, so it is meaningful only inside a
     * RelativeLayout parent.
     */
    public void setPosition(int x, int y) {
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp == null) lp = new RelativeLayout.LayoutParams(0, 0);
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
    }

    /**
     * Only -1 shows the view; any other value, including 1, makes it INVISIBLE, which still keeps
     * its layout space.
     */
    public void setVisibleFlag(int flag) {
        setVisibility(flag == -1 ? VISIBLE : INVISIBLE);
    }

    public void setHorizontalScroll(int range, int offset, int extent) {
        hScrollRange = range;
        hScrollOffset = offset;
        hScrollExtent = extent;
    }

    public void setVerticalScroll(int range, int offset, int extent) {
        vScrollRange = range;
        vScrollOffset = offset;
        vScrollExtent = extent;
    }

    /**
     * Copies the first bufferSize bytes of the buffer after rewinding it. If the view or the
     * caller is hidden, the list is kept but the bitmap is marked stale, so a later willNotDraw
     * can replay a 128 list. With a bitmap, first byte 128 repaints fully, 129 fills the strip
     * recorded by scrollCachedBitmap, and anything else draws over existing pixels only while they
     * are still valid.
     */
    public void updateCommands(int bufferSize, ByteBuffer buffer, boolean isVisible) {
        commands = new byte[bufferSize];
        buffer.rewind();
        buffer.get(commands, 0, bufferSize);
        if (!(getVisibility()==VISIBLE && isVisible)) {
            bitmapValid = false;
            drawCanvas = null;
            return;
        }
        if (bitmap != null) {
            switch (commands[0]&0x0FF) {
                case 128:
                    getLocationOnScreen(location);
                    drawCanvas = new Canvas(bitmap);
                    drawCanvas.translate(location[0], location[1]);
                    drawCanvas.clipRect(0, 0, getWidth(), getHeight());
                    IcoGdi.PlayCmdList(commands, drawCanvas);
                    bitmapValid = true;
                    bitmapAge = IcoApp.BitmapAge;
                    drawCanvas = null;
                    break;
                case 129:
                    // A width of 0 (scroll rejected) or -1 (strip already used or reset) means no
                    // strip is recorded. The list is dropped and the bitmap is left stale, so a
                    // full redraw is requested later.
                    if (cacheWidth <= 0) {
                        bitmapValid = false;
                        commands = null;
                    } else {
                        // The strip is drawn with an inflate margin on every side, then shrunk
                        // back and copied alone. With inflate 8, a strip at top 280 of height 20
                        // arrives as 272 and 36, returns to 280 and 20, and is copied from scratch
                        // rows 288-308 to screen rows location[1]+280 onward.
                        scrollCanvas = new Canvas(IcoApp.ScrollBitmap);
                        scrollCanvas.clipRect(0, 0,
                                getWidth() + IcoApp.ScrollBitmapInflate * 2,
                                getHeight() + IcoApp.ScrollBitmapInflate * 2);
                        scrollCanvas.translate(
                                IcoApp.ScrollBitmapInflate, IcoApp.ScrollBitmapInflate);
                        IcoGdi.PlayCmdList(commands, scrollCanvas);
                        scrollCanvas = null;
                        cacheLeft += IcoApp.ScrollBitmapInflate;
                        cacheTop += IcoApp.ScrollBitmapInflate;
                        cacheWidth -= IcoApp.ScrollBitmapInflate * 2;
                        cacheHeight -= IcoApp.ScrollBitmapInflate * 2;
                        srcRect.top = IcoApp.ScrollBitmapInflate + cacheTop;
                        srcRect.left = IcoApp.ScrollBitmapInflate + cacheLeft;
                        srcRect.bottom = srcRect.top + cacheHeight;
                        srcRect.right = srcRect.left + cacheWidth;
                        getLocationOnScreen(location);
                        dstRect.top = location[1] + cacheTop;
                        dstRect.left = location[0] + cacheLeft;
                        dstRect.bottom = dstRect.top + cacheHeight;
                        dstRect.right = dstRect.left + cacheWidth;
                        drawCanvas = new Canvas(bitmap);
                        // Clipping to the view's screen rectangle keeps the strip from spilling
                        // onto neighbouring views that share the bitmap.
                        drawCanvas.clipRect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
                        drawCanvas.drawBitmap(IcoApp.ScrollBitmap, srcRect, dstRect, null);
                        drawCanvas = null;
                    }
                    break;
                default:
                    if (bitmapValid) {
                        drawCanvas = new Canvas(bitmap);
                        getLocationOnScreen(location);
                        drawCanvas.translate(location[0], location[1]);
                        drawCanvas.clipRect(0, 0, getWidth(), getHeight());
                        IcoGdi.PlayCmdList(commands, drawCanvas);
                        bitmapValid = true;
                        drawCanvas = null;
                    }
                    break;
            }
        }
        // Marks the strip as consumed, so a second 129 list without a new scrollCachedBitmap is
        // dropped.
        cacheWidth = -1;
        postInvalidate();
    }

    /**
     * Values 1 and 2 select a shared screen bitmap; any other value leaves none, so the view falls
     * back to replaying commands. The previous pixels are always treated as stale.
     */
    public void selectScreenBitmap(int n) {
        bitmap = null;
        bitmapValid = false;
        switch (n) {
            case 1:
                bitmap = IcoApp.ScreenBitmap1;
                break;
            case 2:
                bitmap = IcoApp.ScreenBitmap2;
                break;
        }
    }

    /**
     * Returns 1 when the cached area was blitted, 2 when the bitmap has to be
     * redrawn and 3 when there is nothing to scroll.
     */
    public int scrollCachedBitmap(int[] rect) {
        // Indices 2 to 7 hold left, top, width, height and the dx/dy shift of the area in view
        // coordinates; indices 0 and 1 are not read.
        int left = rect[2];
        int top = rect[3];

        int w = rect[4];
        int h = rect[5];

        int dx = rect[6];
        int dy = rect[7];

        if ((dx == 0 && dy == 0) || w==0 || h==0) {
            cacheWidth = 0;
            flinging = false;
            return 3;
        }
        if (bitmap == null) {
            cacheWidth = 0;
            return 2;
        }
        if (bitmapAge != IcoApp.BitmapAge) {
            bitmapValid = false;
        }
        if (!bitmapValid) {
            cacheWidth = 0;
            return 2;
        }
        // Large moves are redrawn instead. In a 400-pixel-high view, dy 250 exceeds 240 and
        // returns 2.
        if (Math.abs(dx)>getWidth()*0.6 || Math.abs(dy)>getHeight()*0.6) {
            cacheWidth = 0;
            return 2;
        }
        // Only vertical scrolling is cached; any horizontal shift returns 2.
        if (dx == 0) {
            cacheLeft = left;
            cacheWidth = w;
            cacheHeight = h;
            // A positive dy moves content up and exposes a strip at the bottom. For top 0, h 300
            // and dy 20, the strip starts at 280 with height 20. A negative dy exposes a strip of
            // height -dy at the top.
            if (dy>0) {
                cacheTop = top + h - dy;
                cacheHeight = dy;
            } else {
                cacheTop = top;
                cacheHeight = -dy;
            }
        } else {
            cacheWidth = 0;
            return 2;
        }
        //Save rect from internal bitmap, aka what's not scrolled
        scrollCanvas = new Canvas(IcoApp.ScrollBitmap);
        // Both specs are UNSPECIFIED, so the measured size equals the layout-param size, which
        // bounds the scratch copy.
        measure(0, 0);
        scrollCanvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        getLocationOnScreen(location);
        // The area is staged in ScrollBitmap rather than copied straight from the bitmap onto
        // itself, so the overlapping move reads from a separate copy.
        srcRect.top = location[1] + top;
        srcRect.left = location[0] + left;
        srcRect.bottom = location[1] + top + h;
        srcRect.right = location[0] + left + w;
        dstRect.top = 0;
        dstRect.left = 0;
        dstRect.bottom = h;
        dstRect.right = w;
        scrollCanvas.drawBitmap(bitmap, srcRect, dstRect, null);
        scrollCanvas = null;
        //Move rect inside internal bitmap
        srcRect.top = 0;
        srcRect.left = 0;
        srcRect.bottom = h;
        srcRect.right = w;
        // The destination is the source shifted by -dx and -dy; dy 20 lifts every row by 20
        // pixels.
        dstRect.top = location[1] + top - dy;
        dstRect.left = location[0] + left - dx;
        dstRect.bottom = location[1] + top + h - dy;
        dstRect.right = location[0] + left + w - dx;
        drawCanvas = new Canvas(bitmap);
        drawCanvas.clipRect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        drawCanvas.drawBitmap(IcoApp.ScrollBitmap, srcRect, dstRect, null);
        drawCanvas = null;
        // Inflating the recorded strip by the margin on each side matches the shrink done by the
        // 129 branch of updateCommands.
        cacheLeft -= IcoApp.ScrollBitmapInflate;
        cacheTop -= IcoApp.ScrollBitmapInflate;
        cacheWidth += IcoApp.ScrollBitmapInflate*2;
        cacheHeight += IcoApp.ScrollBitmapInflate*2;
        return 1;
    }

    /**
     * Only -1 installs the listener; other values leave any existing listener in place. The
     * listener returns false so onTouchEvent still receives the events, and it calls performClick
     * on ACTION_UP.
     */
    public void setParentTouchLock(int lock) {
        if (lock == -1) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction()==MotionEvent.ACTION_DOWN) {
                        disallowParentIntercept(v, true);
                    } else if (event.getAction()==MotionEvent.ACTION_UP ||
                            event.getAction()==MotionEvent.ACTION_CANCEL) {
                        disallowParentIntercept(v, false);
                    }
                    if (event.getAction()==MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Walks every View ancestor up to the first parent that is not a View, sending the request
     * only to ScrollView ancestors.
     */
    private void disallowParentIntercept(View v, Boolean disallow) {
        while (v.getParent() != null && v.getParent() instanceof View) {
            if (v.getParent() instanceof ScrollView) {
                v.getParent().requestDisallowInterceptTouchEvent(disallow);
            }
            v = (View) v.getParent();
        }
    }

    /**
     * With lockAxis, only the larger component is kept, and a tie keeps X. Fractions accumulate,
     * so 0.6 twice gives 1.2 and posts dx 1. While a delta is outstanding nothing is sent;
     * postFlingCommand sends it later. Sending cancels queued ticks and stops the scroller, so a
     * drag overrides a running fling.
     */
    void dragBy(float distanceX, float distanceY) {
        if (lockAxis) {
            if (Math.abs(distanceX) < Math.abs(distanceY)) {
                distanceX = 0;
            } else {
                distanceY = 0;
            }
        }
        pendingDx += distanceX;
        pendingDy += distanceY;
        int dx = (int) pendingDx;
        int dy = (int) pendingDy;
        if (dx != 0 || dy != 0) {
            IcoApp.iMain_GetIcoHandler().removeMessages(5, this);
            scroller.forceFinished(true);
            if (!flinging) {
                flinging = true;
                IcoApp.iMain_PostIcoCmd(new IcoMsg(6, IcoApp.iMain_GetJID(this), dx, dy));
                pendingDx = 0;
                pendingDy = 0;
            }
        }
    }

    void flingBy(float velocityX, float velocityY) {
        if (lockAxis) {
            if (Math.abs(velocityX) < Math.abs(velocityY)) {
                velocityX = 0;
            } else {
                velocityY = 0;
            }
        }
        // Halves the velocity, adds 0.5 and truncates toward zero: 1001 gives 501, and -1001 gives
        // -500.
        int vx = (int) (velocityX / 2 + 0.5);
        int vy = (int) (velocityY / 2 + 0.5);
        if (vx != 0 || vy != 0) {
            // Pending drag distance is flushed first; if any is sent, flinging becomes set and
            // onScrollTick withholds deltas until it clears.
            postFlingCommand();
            pendingDx = 0;
            pendingDy = 0;
            scroller.forceFinished(true);
            // The fling starts from the offsets last reported by the caller, and scrollX/scrollY
            // become the baseline that onScrollTick subtracts.
            scrollX = hScrollOffset;
            scrollY = vScrollOffset;
            scroller.fling(scrollX, scrollY, vx, vy, 0, hScrollRange*2, 0, vScrollRange*2);
            continueFling();
        }
    }

    /**
     * Always clears flinging. If at least a whole pixel of drag is pending, it stops any fling,
     * posts the delta and sets the flag again until the next call.
     */
    void postFlingCommand() {
        flinging = false;
        int dx = (int) pendingDx;
        int dy = (int) pendingDy;
        if (dx != 0 || dy != 0) {
            IcoApp.iMain_GetIcoHandler().removeMessages(5, this);
            scroller.forceFinished(true);
            flinging = true;
            IcoApp.iMain_PostIcoCmd(new IcoMsg(6, IcoApp.iMain_GetJID(this), dx, dy));
            pendingDx = 0;
            pendingDy = 0;
        }
    }

    /**
     * Drops every reference, including the shared bitmap, which this view does not own. Methods
     * such as getViewId or onDraw with a bitmap would then throw NullPointerException, so the view
     * must not be used afterwards.
     */
    public void release() {
        if (viewData != null) {
            viewData.clear();
            viewData = null;
        }
        if (drawMsg != null) {
            drawMsg.release();
            drawMsg = null;
        }
        if (updateMsg != null) {
            updateMsg.release();
            updateMsg = null;
        }
        commands = null;
        bitmap = null;
        drawCanvas = null;
        scrollCanvas = null;
        if (gestureListener != null) {
            gestureListener.reset();
            gestureListener = null;
        }
        gestureDetector = null;
        scroller = null;
        srcRect = null;
        dstRect = null;
    }

    /**
     * drawMsg is posted whenever pixels are stale and visible; updateMsg is built in init but not
     * posted here.
     */
    public ViewData viewData = null;
    public IcoMsg drawMsg = null;
    public IcoMsg updateMsg = null;
    private ViewGestureListener gestureListener;
    private GestureDetector gestureDetector;
    public Scroller scroller;
    public Bitmap bitmap = null;
    public boolean lockAxis = true;
    public boolean dirty = false;
    public boolean scheduled = false;
    public boolean flinging = false;
    public int scrollX = 0;
    public int scrollY = 0;
    /**
     * Sub-pixel drag distance not yet sent; only the integer part is ever posted.
     */
    public float pendingDx = 0;
    public float pendingDy = 0;
    public byte[] commands = null;
    /**
     * Valid only while bitmapAge equals IcoApp.BitmapAge; every check resets it when the ages
     * differ.
     */
    public boolean bitmapValid = false;
    public int bitmapAge = 0;
    public Canvas drawCanvas = null;
    public Canvas scrollCanvas = null;
    /**
     * The exposed strip from scrollCachedBitmap, in view coordinates and inflated by
     * ScrollBitmapInflate; a width of 0 or less means there is no strip.
     */
    public int cacheWidth = 0;
    public int cacheHeight;
    public int cacheLeft;
    public int cacheTop;
    /**
     * Scratch objects reused by each draw and copy instead of being allocated per call.
     */
    public int[] location = new int[2];
    public Rect srcRect = new Rect();
    public Rect dstRect = new Rect();
}
