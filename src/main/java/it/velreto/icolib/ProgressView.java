/*
 * Progress bar placed at absolute coordinates in a RelativeLayout parent and registered with
 * IcoApp by id. initialize attaches it, sets its size and position, and, when the params carry
 * RES, looks up a resource of that name in the app package and switches the bar to indeterminate
 * mode with that drawable. It makes the bar visible last. The constructor passes its attrs
 * argument to ProgressBar as the default style attribute with a null AttributeSet.
 */
package it.velreto.icolib;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressView extends ProgressBar {

    //Internal Vars
    private ViewData info		= null;

    //Initialize
    public ProgressView(Context context, int objType, int parentId, int left, int top, int width, int height, String params, int attrs){
        super(context, null, attrs);
        //Body
        initialize(context,objType, parentId, left, top, width, height,params);
    }

    public int getObjectId(){
        //Interface
        return info.id;
    }

    public void setShown(int value){
        //ManageStatus
        if(value == -1){
            setVisibility(VISIBLE);
        }else{
            setVisibility(INVISIBLE);
        }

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

        //Add the ProgressView to its Parent
        IcoApp.iMain_AddToParent(this, info.parentId);
        setSize(width, height);
        setPosition(left,top);

        //Initialize the Indeterminate Drawable Resource
        String drawableRes = IcoApp.iMain_ParseStringGetString(info.getParams(), "RES", null);
        if(drawableRes != null){
            String packageName = IcoApp.iMain_StringSystemInfo("AND.AppPackageName");
            //Get the Local Resources of the APK
            String res2find;
            // With a null type and a null package, getIdentifier needs a fully qualified
            // "package:type/name", so RES must include the type, as in "drawable/spinner".
            res2find = packageName + ":" + drawableRes;
            Resources res = IcoApp.iMain_GetApplicationContext().getResources();
            int resId = res.getIdentifier(res2find, null, null);
            // getIdentifier returns 0 when nothing matches, and the bar then stays as built.
            if(resId > 0){
                setIndeterminate(true);
                setIndeterminateDrawable(ContextCompat.getDrawable(IcoApp.iMain_GetApplicationContext(),resId));
            }
        }

        // The bar is shown only after any custom drawable is set.
        setShown(-1);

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

}
