/*
 * Image button placed at absolute coordinates inside a RelativeLayout parent and registered with
 * IcoApp so it can be found by its numeric id. initialize registers the object, attaches it to the
 * parent, sets its size and RelativeLayout margins, shows it and makes each click post an IcoMsg
 * of kind 4 carrying that id. setBitmapById fetches an IcoBitmap by id, scales it by the
 * BITMAPSCALE parameters and shows it centred; getBitmapWidth and getBitmapHeight report that
 * scaled size. Fill colours are held in baseColor and pressedColor and reach the background only
 * when applyStateBackground runs.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

public class BitmapButton2 extends android.support.v7.widget.AppCompatImageButton {

    //Internal Vars
    public ViewData 		info;

    /**
     * Last scaled bitmap shown, and the source for getBitmapWidth and getBitmapHeight, so both
     * return 0 before setBitmapById or after release.
     */
    private BitmapDrawable 	drawable	= null;
    private int				baseColor	= 0;
    private int				pressedColor= 0;

    //Initialize
    public BitmapButton2(Context context, int objType, int parentId, int left, int top, int width, int height, String params){
        super(context);
        //Body
        initialize(context,objType, parentId, left, top, width, height,params);
    }

    public void release(){
        //Body
        if(info != null){
            info.clear();
            info = null;
        }

        drawable = null;
    }

    public void setBaseColor(int value){
        //Interface
        baseColor = value;
        // The pressed shade is recomputed on every base change, but the background is not rebuilt
        // here; setFillColor does both.
        pressedColor = IcoApp.iMain_ColorLighten(baseColor, 0.5);
    }

    public void setSize(int newWidth,int newHeight){
        RelativeLayout.LayoutParams currParams;
        //Body
        currParams = (RelativeLayout.LayoutParams)getLayoutParams();
        // A view not yet in a layout has no params, so a zero-sized set is created and then filled
        // with the requested size.
        if(currParams == null){
            currParams = new RelativeLayout.LayoutParams(0,0);
        }

        if(currParams != null){
            currParams.width = newWidth;
            currParams.height = newHeight;
            setLayoutParams(currParams);
        }

    }

    public void initialize(Context context,int objType, int parentId,int left,int top,int width,int height,String params){
        //Body
        info = new ViewData();

        info.type = objType;

        //Store as Java Object
        info.id = IcoApp.iMain_AddJavaObj(this);

        info.parentId = parentId;

        info.parentRef = info.parentId;
        info.setTag(toString());

        info.setParams(params);

        //Add the Bitmap to its Parent
        IcoApp.iMain_AddToParent(this, info.parentId);
        // Size and then position both edit the same layout params object, so the margins set by
        // setPosition keep the width and height set here.
        setSize(width, height);
        setPosition(left,top);
        // baseColor is still 0 at this point, so pressedColor is derived from 0 and no background
        // is applied yet.
        setBaseColor(baseColor);
        setPadding(0, 0, 0, 0);
        setShown(-1);
        bindClick();

    }

    public void applyStateBackground(){
        //Body
        StateListDrawable background = new StateListDrawable();
        background.addState(new int []{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        // The empty state set matches every state, so it has to come after the pressed entry,
        // because StateListDrawable uses the first match.
        background.addState(new int [0], new ColorDrawable(baseColor));
        setBackground(background);
    }

    public void setFillColor(int value){
        //Interface
        setBaseColor(value);
        applyStateBackground();
    }

    public void setPosition(int left,int top){
        RelativeLayout.LayoutParams currParams;
        //Body
        //Apply to Actual Layout Params
        currParams = (RelativeLayout.LayoutParams)getLayoutParams();
        if(currParams == null){
            currParams = new RelativeLayout.LayoutParams(0,0);
        }

        if(currParams != null){
            currParams.leftMargin = left;
            currParams.topMargin = top;
            setLayoutParams(currParams);
        }
    }

    public void bindClick(){
        //Instantiate Events
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IcoApp.iMain_PostIcoCmd(new IcoMsg(4,info.id));
            }
        });

    }

    public void setBitmapById(int idBitmap){
        float sizeRatio;
        Bitmap currBmp;
        float finalWidth;
        float finalHeight;
        float base100;
        float refSrcSY;
        //Body
        currBmp = null;
        sizeRatio = 1;

        // When no object is registered under idBitmap, nothing is drawn and drawable keeps its
        // previous value.
        if(IcoApp.iMain_GetJavaObj(idBitmap) != null){
            currBmp = ((IcoBitmap)IcoApp.iMain_GetJavaObj(idBitmap)).GetBitmap();
            finalHeight = currBmp.getHeight();
            // BITMAPSCALE is a percentage; the default 1, or an explicit 1, leaves the ratio at 1.
            base100 = IcoApp.iMain_ParseStringGetInt(info.getParams(),"BITMAPSCALE",1);
            refSrcSY = IcoApp.iMain_ParseStringGetInt(info.getParams(),"BITMAPSCALEREFSY",-1);
            if(base100 != 1){
                // With a reference height the bitmap is scaled against that height: BITMAPSCALE
                // 50, BITMAPSCALEREFSY 200 and a source height of 100 give 50*200/100/100 = 1.0.
                // Without a reference height the source height cancels out, so 50 gives 0.5.
                if(refSrcSY != -1){
                    sizeRatio = base100*refSrcSY/100/finalHeight;
                }else{
                    sizeRatio = base100*finalHeight/100/finalHeight;
                }
            }else{
                sizeRatio = 1;
            }
        }

        finalWidth = 0;
        finalHeight = 0;
        if(currBmp != null){
            finalWidth = currBmp.getWidth();
            finalHeight = currBmp.getHeight();
            // The scaled sizes are truncated to int: a 75x33 bitmap at 0.5 becomes 37x16.
            // Filtering is off.
            currBmp = Bitmap.createScaledBitmap(currBmp, (int)(finalWidth*sizeRatio), (int)(finalHeight*sizeRatio), false);
            drawable = new BitmapDrawable(getResources(),currBmp);
            drawable.setGravity(Gravity.CENTER);
            setImageDrawable(drawable);
        }

    }

    public void setShown(int value){
        //ManageStatus
        if(value == -1){
            // Only -1 shows the button; any other value makes it invisible but keeps its layout
            // space.
            setVisibility(VISIBLE);
        }else{
            setVisibility(INVISIBLE);
        }

    }

    public int getObjectId(){
        //Interface
        return info.id;
    }

    public int getBitmapWidth(){
        int result;

        //Body
        result = 0;
        if(drawable != null){
            if(drawable.getBitmap() != null){
                result = drawable.getBitmap().getWidth();
            }

        }

        return result;

    }

    public int getBitmapHeight(){
        int result;

        //Body
        result = 0;
        if(drawable != null){
            if(drawable.getBitmap() != null){
                result = drawable.getBitmap().getHeight();
            }

        }

        return result;

    }

    @Override
    protected int getSuggestedMinimumWidth(){
        // Clamps the inherited minimum at 0.
        return Math.max(0, super.getSuggestedMinimumWidth());
    }

    @Override
    protected int getSuggestedMinimumHeight(){
        return Math.max(0, super.getSuggestedMinimumHeight());
    }

}
