/*
 * Text label built on a button, placed at absolute coordinates in a RelativeLayout parent and
 * registered with IcoApp by id. initialize attaches it, sets its size and margins, shows it, makes
 * each click post a kind-4 IcoMsg, and reads ALIGN and MULTILINE directly from the params
 * argument. The text, font, size and colour setters forward to the TextView methods. The fill
 * colour goes through setBaseColor, which derives a lighter pressed colour, and
 * applyStateBackground, which builds the two-state background.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

public class LabelView extends android.support.v7.widget.AppCompatButton {

    //Internal Vars
    public ViewData  info;

    private int				baseColor		= 0;
    private int				pressedColor	= 0;

    //Initialize
    public LabelView(Context context, int objType, int parentId, int left, int top, int width, int height, String params){
        super(context);
        //Body
        initialize(context,objType, parentId, left, top, width, height,params);
    }

    public void release(){
        //body
        if(info != null){
            info.clear();
            info = null;
        }

    }

    public void setTextScale(float value){
        //Interface
        setTextScaleX(value);
    }

    public void setLabelColor(int value){
        //Interface
        setTextColor(value);
    }

    public void setSize(int newWidth,int newHeight){
        RelativeLayout.LayoutParams currParams;
        //Body
        currParams = (RelativeLayout.LayoutParams)getLayoutParams();
        // A view not yet in a layout has no params, so a zero-sized set is created and then filled
        // in.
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

        //Add the Label to its Parent
        IcoApp.iMain_AddToParent(this, info.parentId);
        setSize(width, height);
        setPosition(left,top);
        // baseColor is still 0 here, so the pressed colour starts from 0 lightened.
        setBaseColor(baseColor);
        setShown(-1);
        bindClick();

        // Only "L" and "R" change gravity; any other value keeps the button's default.
        String align = IcoApp.iMain_ParseStringGetString(params, "ALIGN", "");
        if(align.equals("L")){
            setGravity(Gravity.LEFT);
        }else if(align.equals("R")){
            setGravity(Gravity.RIGHT);
        }

        // The label is single-line unless MULTILINE is given as something other than "0".
        if(IcoApp.iMain_ParseStringGetString(params, "MULTILINE", "0").equals("0")) setSingleLine();
        // Buttons upper-case their text by default; this keeps captions as given.
        setAllCaps(false);

    }

    public void setFace(Typeface tf){
        //Interface
        setTypeface(tf);
    }

    public void setCaption(String value){
        //Interface
        setText(value);
    }

    /**
     * Pressed state uses pressedColor; every other state falls back to the empty state set with
     * baseColor.
     */
    public void applyStateBackground(){
        StateListDrawable background = new StateListDrawable();
        background.addState(new int []{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        background.addState(new int [0], new ColorDrawable(baseColor));
        setBackground(background);
    }

    public void setFontSize(float FontSize){
        //Interface
        setTextSize(FontSize);
    }

    public int getObjectId(){
        //Interface
        return info.id;
    }

    public void setBaseColor(int value){
        //Interface
        baseColor = value;
        //White gets a grey pressed colour
        if(value == Color.WHITE) value = Color.LTGRAY;
        // The lightening uses the value after the white substitution, while baseColor keeps the
        // original white.
        value = IcoApp.iMain_ColorLighten(value, 0.5);
        pressedColor = value;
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

    public void setShown(int value){
        //ManageStatus
        if(value == -1){
            // Only -1 shows the label; any other value makes it invisible but keeps its layout
            // space.
            setVisibility(VISIBLE);
        }else{
            setVisibility(INVISIBLE);
        }

    }

    public void setFontName(String value){
        //Interface
        IcoApp.iMain_SetFont(this, value);
    }

    public int measureWidth(){
        //Body
        measure(0,0);
        // measure(0,0) uses UNSPECIFIED specs, so this is the width the text wants, raised to at
        // least the suggested minimum.
        return Math.max(getMeasuredWidth(), getSuggestedMinimumWidth());
    }

    public int measureHeight(){
        //Body
        measure(0,0);
        return Math.max(getMeasuredHeight(), getSuggestedMinimumHeight());
    }

    public void bindClick(){
        //Instantiate Events
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click posts message kind 4 with the label's registered id, the same kind
                // BitmapButton2 posts.
                IcoApp.iMain_PostIcoCmd(new IcoMsg(4,info.id));
            }
        });

    }

    public void setFillColor(int value){
        //Interface
        setBaseColor(value);
        // The rebuild is needed because the existing StateListDrawable holds ColorDrawables of the
        // old colours.
        applyStateBackground();
    }

    @Override
    protected int getSuggestedMinimumWidth(){
        // Plain pass-through to the button's own minimum.
        return super.getSuggestedMinimumWidth();
    }

    @Override
    protected int getSuggestedMinimumHeight(){
        return super.getSuggestedMinimumHeight();
    }

}
