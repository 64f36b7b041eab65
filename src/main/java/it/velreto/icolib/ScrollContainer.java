/*
 * A transparent ScrollView that registers with IcoApp under a numeric id, attaches to its parent,
 * and takes its size and position from RelativeLayout width, height and margins. Content goes in
 * through addChildView. release clears viewData, any click message and the stored fields.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class ScrollContainer extends ScrollView {
    private ViewData viewData = null;
    public IcoMsg clickMsg = null;
    public byte[] commands = null;

    private String label = null;

    public ScrollContainer(Context context, int type, int parentId, int leftPos, int topPos, int w, int h, String params) {
        super(context);
        init(context, type, parentId, leftPos, topPos, w, h, params);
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

    /**
     * Only -1 shows it; other values hide it while keeping its layout space.
     */
    public void setShown(int flags) { setVisibility(flags == -1 ? VISIBLE :INVISIBLE); }

    public void setSize(int width, int height) {
        // Existing params must be RelativeLayout.LayoutParams or the cast throws; setPosition
        // below follows the same rule.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp == null)
            lp = new RelativeLayout.LayoutParams(0, 0);

        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    public void init(Context context, int type, int parentId, int leftPos, int topPos, int width, int height, String params) {
        viewData = new ViewData();
        viewData.type = type;
        // Registering returns the id that getObjectId reports.
        viewData.id = IcoApp.iMain_AddJavaObj(this);
        viewData.parentId = parentId;
        viewData.parentRef = viewData.parentId;
        viewData.setTag(toString());
        viewData.setParams(params);

        IcoApp.iMain_AddToParent(this, viewData.parentId);

        setSize(width, height);
        setPosition(leftPos, topPos);
        setShown(-1);

        // Transparent background with full alpha, so only the children show.
        setBackgroundColor(Color.TRANSPARENT);
        setAlpha(1.0f);
    }

    public void addChildView(View v) {
        CheckUtil.check(v != null);
        // A ScrollView takes one direct child; a second addView throws IllegalStateException.
        addView(v);
    }

    public int getObjectId() { return viewData.id; }

    public void setPosition(int l, int t) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp == null)
            lp = new RelativeLayout.LayoutParams(0, 0);

        lp.leftMargin = l;
        lp.topMargin = t;
        setLayoutParams(lp);
    }
}
