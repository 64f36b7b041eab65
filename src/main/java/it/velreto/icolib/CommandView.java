/*
 * A transparent layout covering the whole main frame that draws a byte list of commands through
 * IcoGdi.PlayCmdList. On init it registers with IcoApp, builds a reusable click message with code
 * 5 and its id, takes the frame's size at position 0,0, and attaches to its parent. setCommands
 * copies new command bytes and schedules a redraw. setShown both toggles visibility and attaches
 * or detaches the view. While no commands are held, each willNotDraw query posts the click
 * message.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CommandView extends RelativeLayout {
    protected ViewData viewData = null;
    public IcoMsg clickMsg = null;
    public byte[] commands = null;

    private String label = null;

    private int leftPos = 0;
    private int topPos = 0;
    private int width = 0;
    private int height = 0;

    public CommandView(Context context, int type, int parentId) {
        super(context);
        init(type, parentId);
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

        commands = null;
        label = null;
    }

    public void setShown(int flags) {
        int s = View.INVISIBLE;
        if (flags == -1) {
            s = View.VISIBLE;
            // -1 re-attaches the view to its parent and shows it; any other value detaches it and
            // sets INVISIBLE.
            IcoApp.iMain_AddToParent(this, viewData.parentId);
        } else
            IcoApp.iMain_RemoveFromParent(this, viewData.parentId);

        setVisibility(s);
    }

    public void init(int type, int parentId) {
        viewData = new ViewData();
        viewData.type = type;
        viewData.id = IcoApp.iMain_AddJavaObj(this);
        viewData.parentId = parentId;
        viewData.parentRef = viewData.parentId;
        viewData.setTag(toString());

        // Built once here and posted again on each willNotDraw query made while there are no
        // commands.
        clickMsg = new IcoMsg(5, getObjectId());

        updateSize();
        resetPosition();
        setShown(-1);

        setBackgroundColor(Color.TRANSPARENT);
        setAlpha(1.0f);

        // A layout skips onDraw by default; clearing the flag lets the command list be played.
        setWillNotDraw(false);
    }

    public void setCommands(int len, ByteBuffer data, boolean doInvalidate) {
        // Copies len bytes from the start of the buffer whatever its position, since rewind resets
        // it to 0; a len above the buffer's limit throws BufferUnderflowException.
        commands = new byte[len];
        ((Buffer) data).rewind();
        data.get(commands, 0, len);

        // postInvalidate may be called off the UI thread; onDraw then runs later on the UI thread.
        postInvalidate();
    }

    public void addChildView(View v) {
        CheckUtil.check(v != null);
        addView(v);
    }

    public void setLabel(String newLabel) {
        label = newLabel;
        // A null label is kept as the empty string.
        if (label == null)
            label = "";
    }

    public void getScreenSize(int[] out) {
        out[0] = IcoApp.iMain_GetMainFrame().getFrameWidth();
        out[1] = IcoApp.iMain_GetMainFrame().getFrameHeight();
    }

    public void updateSize() {
        // The size is read from the main frame on each call, so this needs calling again after the
        // frame changes size.
        width = IcoApp.iMain_GetMainFrame().getFrameWidth();
        height = IcoApp.iMain_GetMainFrame().getFrameHeight();

        LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp == null)
            lp = new LayoutParams(0, 0);

        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    public void clearSize(int[] out) {
        out[0] = 0;
        out[1] = 0;
    }

    public void resetPosition() {
        leftPos = 0;
        topPos = 0;

        LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp == null)
            lp = new LayoutParams(0, 0);

        lp.leftMargin = leftPos;
        lp.topMargin = topPos;
        setLayoutParams(lp);
    }

    public int getObjectId() { return viewData.id; }
    public int getScreenWidth() { return IcoApp.iMain_GetMainFrame().getFrameWidth(); }
    public int getScreenHeight() { return IcoApp.iMain_GetMainFrame().getFrameHeight(); }

    @Override
    protected void onDraw(Canvas c) {
        // Nothing to draw while the main frame has no size.
        if (getScreenWidth() <= 0 || getScreenHeight() <= 0)
            return;

        IcoGdi.PlayCmdList(commands, c);
    }

    @Override
    public boolean willNotDraw() {
        // True when there is nothing to play; this query also posts clickMsg as a side effect.
        boolean result = (commands == null || commands.length <= 0);

        if (result)
            if (clickMsg != null)
                IcoApp.iMain_PostIcoCmd(clickMsg);

        return result;
    }
}
