/*
 * A positioned layout that plays a byte command list in onDraw and can turn touches into IcoApp
 * messages. init registers it with IcoApp, builds a click message with code 5, attaches it to its
 * parent, then sizes and places it. It also reads two switches from its parameter string: SHADOW
 * sets a framed background, and MANAGEGESTURE routes touches through a GestureDetector fed by a
 * ViewGestureListener. Without that switch, touches get the default layout handling.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GestureView extends RelativeLayout {
    protected ViewData viewData = null;
    public IcoMsg clickMsg = null;
    public byte[] commands = null;

    private String label = null;
    private ViewGestureListener gestureListener = null;
    private GestureDetector gestureDetector = null;

    public GestureView(Context context, int type, int parentId, int leftPos, int topPos, int width, int height, String params) {
        super(context);

        init(context, type, parentId, leftPos, topPos, width, height, params);
    }

    public void release() {
        if (viewData != null) {
            viewData.clear();
            viewData = null;
        }

        if (clickMsg != null) {
            clickMsg.release();
            clickMsg = null;
        }

        if (gestureListener != null) {
            gestureListener.reset();
            gestureListener = null;
        }

        gestureDetector = null;
        commands = null;
        label = null;
    }

    public void setShown(int flags) {
        int s = INVISIBLE;
        if (flags == -1)
            s = VISIBLE;

        setVisibility(s);
    }

    public void setSize(int width, int height) {
        // Unlike the other views, missing params are replaced by plain ViewGroup.LayoutParams,
        // which carry no margins.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null)
            lp = new ViewGroup.LayoutParams(0, 0);

        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    public void setCommands(int len, ByteBuffer data, boolean doInvalidate) {
        // Copies len bytes from the start of the buffer; a len above its limit throws
        // BufferUnderflowException.
        commands = new byte[len];
        ((Buffer) data).rewind();
        data.get(commands, 0, len);

        postInvalidate();
    }

    public void init(Context context, int type, int parentId, int leftPos, int topPos, int width, int height, String params) {
        viewData = new ViewData();
        viewData.type = type;
        viewData.id = IcoApp.iMain_AddJavaObj(this);
        viewData.parentId = parentId;
        viewData.parentRef = viewData.parentId;
        viewData.setTag(toString());
        viewData.setParams(params);

        clickMsg = new IcoMsg(5, getObjectId());

        IcoApp.iMain_AddToParent(this, viewData.parentId);

        setSize(width, height);
        setPosition(leftPos, topPos);
        setShown(-1);

        // Reads the stored params; a missing key gives the empty default, so only an explicit 1
        // turns the shadow or the gesture handling on.
        if (IcoApp.iMain_ParseStringGetString(viewData.getParams(), "SHADOW", "").equals("1"))
            setBackground(android.support.v4.content.ContextCompat.getDrawable(IcoApp.iMain_GetApplicationContext(), android.R.drawable.dialog_holo_light_frame));

        if (IcoApp.iMain_ParseStringGetString(viewData.getParams(), "MANAGEGESTURE", "").equals("1")) {
            gestureListener = new ViewGestureListener(this);
            gestureDetector = new GestureDetector(context, gestureListener);
        }

        // Needed for a layout's onDraw to be called at all.
        setWillNotDraw(false);
    }

    public void addChildView(View v) {
        CheckUtil.check(v != null);
        addView(v);
    }

    public int getObjectId() { return viewData.id; }

    public void setPosition(int l, int t) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Margins apply only when the params are RelativeLayout params; with the plain params that
        // setSize creates, the position is ignored.
        if (lp instanceof LayoutParams) {
            LayoutParams lp1 = (LayoutParams) lp;

            lp1.leftMargin = l;
            lp1.topMargin = t;
            setLayoutParams(lp1);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        // Skips drawing while the view has no laid-out size.
        if (getWidth() <= 0 || getHeight() <= 0)
            return;

        IcoGdi.PlayCmdList(commands, c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a detector, its answer decides whether the touch was consumed;
        // ViewGestureListener's onDown returns true, so the later events of the gesture keep
        // arriving.
        return gestureDetector != null ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public boolean willNotDraw() {
        // True when there is nothing to play; each such query also posts clickMsg.
        boolean result = (commands == null || commands.length <= 0);

        if (result)
            if (clickMsg != null)
                IcoApp.iMain_PostIcoCmd(clickMsg);

        return result;
    }
}
