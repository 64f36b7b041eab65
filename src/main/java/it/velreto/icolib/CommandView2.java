/*
 * Custom-drawn RelativeLayout that paints itself by replaying a byte command list through IcoGdi
 * and asks for that list by posting a kind-5 IcoMsg while it has none. initialize registers the
 * view, parents it to the main frame and leaves it hidden and detached through setShown(0).
 * setShown(-1) attaches it and reapplies the stored position. Data arrives through setCommandData,
 * which copies the bytes and requests a redraw. The optional SHADOW and MANAGEGESTURE parameters
 * add a framed background and send touches to a GestureDetector.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.nio.ByteBuffer;

public class CommandView2 extends RelativeLayout {

    //Internal Vars
    protected ViewData info						= null;

    /**
     * Draw-request message created once in initialize; willNotDraw posts it every time the command
     * list is empty.
     */
    public IcoMsg   		message				= null;
    public byte[]          commands			= null;
    /**
     * Stored position, so that setShown(-1) can reapply it once the view is attached and has
     * RelativeLayout params.
     */
    private int				 posX				= 0;
    private int				 posY				= 0;
    private int				 width				= 0;
    private int				 height				= 0;
    private String           text				= null;
    private boolean              shadow             = false;
    private ViewGestureListener gestureListener		= null;
    private GestureDetector  gestureDetector	= null;

    //Initialize
    public CommandView2(Context context, int objType, int parentId,int left,int top,int width,int height,String params){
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

        if(message != null){
            message.release();
            message = null;
        }

        if(gestureListener != null){
            gestureListener.reset();
            gestureListener = null;
        }

        gestureDetector = null;
        commands = null;
        text = null;
    }

    public void setShown(int value){
        //ManageStatus
        if(value == -1){
            // Attaching first gives the view layout params from its parent, which setPosition
            // needs because it only writes margins into RelativeLayout.LayoutParams.
            IcoApp.iMain_AddToParent(this, info.parentId);
            setPosition(posX,posY);
            setVisibility(VISIBLE);
        }else{
            // Hiding detaches the view from its parent, not only its visibility.
            IcoApp.iMain_RemoveFromParent(this, info.parentId);
            setVisibility(INVISIBLE);
        }

    }

    public void setSize(int newWidth,int newHeight){
        ViewGroup.LayoutParams currParams;
        //Body
        width = newWidth;
        height = newHeight;
        currParams = getLayoutParams();
        if(currParams == null){
            // Plain ViewGroup params carry no margins, which is why posX and posY are kept and
            // reapplied later.
            currParams = new ViewGroup.LayoutParams(0,0);
        }

        currParams.width = width;
        currParams.height = height;
        setLayoutParams(currParams);

    }

    public void setCommandData(int length,ByteBuffer data, boolean HasAlpha){
        //Body
        commands = new byte[length];
        // Copying starts at index 0 whatever the buffer's current position; if length is past the
        // buffer's limit, get throws BufferUnderflowException.
        data.rewind();
        data.get(commands, 0, length);
        // postInvalidate may be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void initialize(Context context,int objType, int parentId,int left,int top,int width,int height,String params){
        //Body
        info = new ViewData();

        info.type = objType;

        //Store as Java Object
        info.id = IcoApp.iMain_AddJavaObj(this);

        //Attach to the MainFrame
        info.parentId = IcoApp.iMain_GetJID(IcoApp.iMain_GetMainFrame());
        info.parentRef = info.parentId;
        info.setTag(toString());

        info.setParams(params);

        //Create the draw request message
        message = new IcoMsg(5,getObjectId());

        setSize(width, height);
        setPosition(left,top);
        // 0 means hidden, so a new view stays detached until setShown(-1).
        setShown(0);
        if( (IcoApp.iMain_ParseStringGetString(info.getParams(), "SHADOW", "").equals("1")) ){
            shadow = true;
            setBackground(ContextCompat.getDrawable(IcoApp.iMain_GetApplicationContext(),android.R.drawable.dialog_holo_light_frame));
        }

        if((IcoApp.iMain_ParseStringGetString(info.getParams(), "MANAGEGESTURE", "").equals("1"))){
            gestureListener = new ViewGestureListener(this);
            gestureDetector = new GestureDetector(context, gestureListener);
        }

        // ViewGroup skips onDraw by default; this turns it on.
        setWillNotDraw(false);

    }

    public void addChildView(View child){
        //Body
        CheckUtil.check(child != null);
        addView(child);
    }

    public void setText(String txt){
        //Body
        text = txt;
        if(text == null) text = "";
    }

    public void getSize(int[] curSize){
        //Body
        measure(0,0);
        curSize[0] = getMeasuredWidth();
        curSize[1] = getMeasuredHeight();
    }

    public int getObjectId(){
        //Interface
        return info.id;
    }

    public void setPosition(int left,int top){
        ViewGroup.LayoutParams currParams;
        //Body
        posX = left;
        posY = top;
        //Apply to Actual Layout Params
        currParams = getLayoutParams();
        // Before the view is attached its params are not RelativeLayout ones, so only posX and
        // posY change.
        if(currParams instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams posParam = (RelativeLayout.LayoutParams) currParams;
            posParam.leftMargin = posX;
            posParam.topMargin = posY;
            setLayoutParams(posParam);
        }
    }

    public void getPosition(int[] curPosition){
        //Body
        curPosition[0] = getLeft();
        curPosition[1] = getTop();
    }

    public int measureWidth(){
        //Body
        measure(0,0);
        return getMeasuredWidth();
    }

    public int measureHeight(){
        //Body
        measure(0,0);
        return getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //Body
        if(getWidth() > 0){
            if(getHeight() > 0){
                IcoGdi.PlayCmdList(commands,canvas);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //Body
        if(gestureDetector != null){
            // When a detector exists, every touch goes to it and its result decides whether the
            // event is consumed; super is not called.
            return gestureDetector.onTouchEvent( event );
        }else{
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean willNotDraw(){
        boolean result;

        //Body
        result = (commands == null) || (commands.length <= 0);
        if(result && message != null) IcoApp.iMain_PostIcoCmd(message);

        return result;

    }

}
