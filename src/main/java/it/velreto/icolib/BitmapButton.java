/*
 * An image button that registers itself with IcoApp under a numeric id, attaches to its parent,
 * and sizes and places itself through RelativeLayout width, height and margins. Its parameter
 * string names two bitmap files, which are loaded into an unchecked and a checked drawable.
 * setState shows one of them and records the state. Each click posts an IcoMsg with code 4 and the
 * button's id. init fills viewData, which getObjectId and the click handler read, and release
 * clears it along with both drawables.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

public class BitmapButton
        extends android.support.v7.widget.AppCompatImageButton {
    public ViewData viewData;
    private BitmapDrawable uncheckedDrawable = null;
    private BitmapDrawable checkedDrawable = null;
    private int flags = 0;

    protected int currentState = 0;

    /**
     * Returns null when IcoApp creates no bitmap from the path; that null is stored as is, and
     * setState then shows no image for that state.
     */
    public BitmapDrawable loadBitmap(String filePath) {
        BitmapDrawable result = null;
        IcoBitmap bm = IcoApp.iMain_CreateBitmapFromFile(filePath);

        if (bm != null) {
            result = new BitmapDrawable(getResources(), bm.GetBitmap());
        }

        return result;
    }

    public void release() {
        if (viewData != null) {
            viewData.clear();
            viewData = null;
        }

        uncheckedDrawable = null;
        checkedDrawable = null;
    }

    public BitmapButton(Context context, int type, int parentId, int l, int t, int w, int h, String s) {
        super(context);
        init(context, type, parentId, l, t, w, h, s);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setSize(int w, int h) {
        // Existing layout params must be RelativeLayout.LayoutParams or the cast throws; when
        // there are none, fresh zero-sized params are created and then overwritten.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp == null)
            lp = new RelativeLayout.LayoutParams(0, 0);

        lp.width = w;
        lp.height = h;
        setLayoutParams(lp);
    }

    public void init(Context context, int type, int parentId, int l, int t, int w, int h, String s) {
        viewData = new ViewData();
        viewData.type = type;
        // The id returned by registering this object is the one that click messages carry and
        // getObjectId returns.
        viewData.id = IcoApp.iMain_AddJavaObj(this);
        viewData.parentId = parentId;
        viewData.parentRef = viewData.parentId;
        viewData.setTag(toString());
        viewData.setParams(s);

        IcoApp.iMain_AddToParent(this, viewData.parentId);

        setSize(w, h);
        setPosition(l, t);

        setFlags(flags);
        setPadding(0, 0, 0, 0);
        setShown(-1);

        // A missing key yields the null default, so that drawable stays null.
        String toLoad = IcoApp.iMain_ParseStringGetString(s, "UNCHECKEDBITMAP", null);
        if (toLoad != null)
            uncheckedDrawable = loadBitmap(toLoad);

        toLoad = IcoApp.iMain_ParseStringGetString(s, "CHECKEDBITMAP", null);
        if (toLoad != null)
            checkedDrawable = loadBitmap(toLoad);

        // Starts in state 0, showing the unchecked drawable.
        setState(0);
        bindClick();
    }

    public void bindClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IcoApp.iMain_PostIcoCmd(new IcoMsg(4, viewData.id));
            }
        });
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setPosition(int l, int t) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp == null)
            lp = new RelativeLayout.LayoutParams(0, 0);

        lp.leftMargin = l;
        lp.topMargin = t;
        setLayoutParams(lp);
    }

    public int getObjectId() { return viewData.id; }

    @Override
    protected int getSuggestedMinimumWidth() {
        return super.getSuggestedMinimumWidth();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return super.getSuggestedMinimumHeight();
    }

    public void setState(int newState) {
        // Only 0 selects the unchecked drawable; any other value, such as 1 or 2, shows the
        // checked one.
        setImageDrawable(newState == 0 ? uncheckedDrawable : checkedDrawable);
        currentState = newState;
    }

    public int getState() {
        return currentState;
    }

    public void setShown(int flags) {
        // Only -1 makes the button visible; any other value gives INVISIBLE, which keeps its
        // layout space.
        setVisibility(flags == -1 ? View.VISIBLE :View.INVISIBLE);
    }

    public int getBitmapWidth() {
        // The width comes from the checked drawable only, and is 0 when that drawable was not
        // loaded.
        BitmapDrawable bd = checkedDrawable;
        if (bd != null) {
            Bitmap b = bd.getBitmap();
            if (b != null)
                return b.getWidth();
        }

        return 0;
    }

    public int getBitmapHeight() {
        BitmapDrawable bd = checkedDrawable;
        if (bd != null) {
            Bitmap b = bd.getBitmap();
            if (b != null)
                return b.getHeight();
        }
        return 0;
    }
}
