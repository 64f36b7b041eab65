package it.velreto.icolib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * View that registers itself with IcoApp and takes its layout, alignment and gesture options from
 * a key-based parameter string.
 */
public class HorizontalScroller extends AppCompatTextView {

    private ViewData viewData = null;
    private int savedValue = 0;
    /*
        Gesture detectors
    */
    private ViewGestureListener gestureHandler = null;
    private GestureDetector gestureDetector = null;

    private String text = null;
    private int paddingTop = 0, paddingLeft = 0, paddingBottom = 0, paddingRight = 0;

    public HorizontalScroller( Context context, int aniViewType, int aniParentId, int aniLeft, int aniTop, int aniWidth, int aniHeight, String astrParams )
    {
        super( context );
        init( context, aniViewType, aniParentId, aniLeft, aniTop, aniWidth, aniHeight, astrParams );
    }
    /*
     * =============================================================================================
     *
     *  Methods - Public
     *
     * =============================================================================================
     */
    /*
        Destroy HorizontalScroller
    */
    public void destroy( )
    {
        if ( viewData != null )
        {
            viewData.clear( );
        }
        // After destroy, getHandleId and getName throw NullPointerException.
        viewData = null;
    }
    /*
        Set text color
    */
    public void setFontColor( int color )
    {
        setTextColor( color );
    }
    /*
        Set view size
    */
    public void setSize( int aniWidth, int aniHeight )
    {
        // Create view layout params
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams( );
        if ( layoutParams == null )
        {
            layoutParams = new RelativeLayout.LayoutParams( 0, 0 );
        }
        // Set view size
        layoutParams.width = aniWidth;
        layoutParams.height = aniHeight;
        setLayoutParams( layoutParams );
    }
    /*
        Initialize the view
    */
    public void init( Context context, int aniViewType, int aniParentId, int aniLeft, int aniTop, int aniWidth, int aniHeight, String astrParams )
    {
        /*
            HorizontalScroller initialization
        */
        viewData = new ViewData( );
        viewData.type = aniViewType;
        viewData.id = IcoApp.iMain_AddJavaObj( this );
        viewData.parentId = aniParentId;
        viewData.parentRef = viewData.parentId;
        viewData.setTag( this.toString( ) );
        // The params must be stored here, before the padding and MANAGEGESTURE lookups below,
        // because those read them back from viewData.
        viewData.setParams( astrParams );

        IcoApp.iMain_AddToParent( this, viewData.parentId );
        /*
            Set view width and height in pixels
        */
        setSize( aniWidth, aniHeight );
        /*
            Set view position
        */
        setMargins( aniLeft, aniTop );
        /*
            Set index of selected item/scrollbar position
        */
        setSavedValue( savedValue );
        /*
            Set padding
        */
        paddingTop = IcoApp.iMain_ParseStringGetInt( viewData.getParams( ), "PADDINGTOP", 0 );
        paddingLeft = IcoApp.iMain_ParseStringGetInt( viewData.getParams( ), "PADDINGLEFT", 0 );
        paddingBottom = IcoApp.iMain_ParseStringGetInt( viewData.getParams( ), "PADDINGBOTTOM", 0 );
        paddingRight = IcoApp.iMain_ParseStringGetInt( viewData.getParams( ), "PADDINGRIGHT", 0 );
        // setPadding takes left, top, right, bottom. Any key that is absent gives 0.
        setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
        /*
            Force view visibility to visible
        */
        setVisible( -1 );
        /*
            Set view transparency to opaque
        */
        setAlpha( 1.0f );
        /*
            Set background color
        */
        setBackgroundColor( 0 );
        /*
            Set text color
        */
        setTextColor( Color.BLACK );
        /*
            Set multi line text
        */
        if ( IcoApp.iMain_ParseStringGetString( astrParams, "MULTILINE", "0" ).equals("0") )
            setSingleLine( true );
        else
            setSingleLine( false );
        /*
            Set text position
        */
        if ( IcoApp.iMain_ParseStringGetString( astrParams, "VCENTER", "0" ).equals("1") )
            setGravity( Gravity.CENTER_VERTICAL );
        // The gravity checks run in order and each overwrites the last, so RIGHT wins over CENTER
        // and CENTER wins over VCENTER alone. With CENTER, RIGHT and VCENTER all set to "1", the
        // result is RIGHT|CENTER_VERTICAL. Only "1" turns an option on.
        if ( IcoApp.iMain_ParseStringGetString( astrParams, "CENTER", "0" ).equals("1") )
        {
            if ( IcoApp.iMain_ParseStringGetString( astrParams, "VCENTER", "0" ).equals("1") )
                setGravity( Gravity.CENTER );
            else
                setGravity( Gravity.CENTER_HORIZONTAL );
        }
        if ( IcoApp.iMain_ParseStringGetString( astrParams, "RIGHT", "0" ).equals("1") )
        {
            if ( IcoApp.iMain_ParseStringGetString( astrParams, "VCENTER", "0" ).equals("1") )
                setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
            else
                setGravity( Gravity.RIGHT );
        }
        /*
            Set text ellipsis
        */
        if ( IcoApp.iMain_ParseStringGetString( astrParams, "ELLIPSIZE", "0" ).equals("1") )
        {
            // With any other value, or with the key absent, the ellipsize setting is left as it
            // was.
            setEllipsize( TextUtils.TruncateAt.END );
        }
        /*
            Setup touch/gesture events
        */
        if (IcoApp.iMain_ParseStringGetString(viewData.getParams(), "MANAGEGESTURE", "").equals("1"))
        {
            // Without MANAGEGESTURE set to "1", the detector stays null and touches go to the
            // default handling.
            gestureHandler = new ViewGestureListener(this);
            gestureDetector = new GestureDetector(context, gestureHandler);
        }
    }
    /*
        Applies the specified typeface to current view
    */
    public void applyTypeface( Typeface typeface )
    {
        setTypeface( typeface );
    }
    /*
        Set view font
    */
    public void setFont( String fontFile )
    {
        IcoApp.iMain_SetFont( this, fontFile );
    }
    /*
        Get the view identifier
    */
    public int getHandleId( )
    {
        return viewData.id;
    }
    /*
        Set index of selected item/scrollbar position
    */
    public void setSavedValue( int value )
    {
        savedValue = value;
    }
    /*
        Set position in pixels
    */
    public void setMargins( int aniLeft, int aniTop )
    {
        // Create view layout params
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams( );
        if ( layoutParams == null )
        {
            layoutParams = new RelativeLayout.LayoutParams( 0, 0 );
        }
        // Set position
        layoutParams.leftMargin = aniLeft;
        layoutParams.topMargin = aniTop;
        setLayoutParams( layoutParams );
    }
    /*
        Set text
    */
    public void setCaption( String value )
    {
        // The field records only captions set through this method, and getContentWidth and
        // getContentHeight test it.
        text = value;
        setText( text );
    }
    /*
        Get text
    */
    public String getCaption( )
    {
        // Reads the view's current text, not the field, so text set by other means is returned
        // too.
        return getText().toString();
    }
    /*
        Set the Background color
    */
    public void setBgColor( int color )
    {
        setBackgroundColor( color );
    }
    /*
        Get the measured width of the content, 0 when no text was set
    */
    public int getContentWidth( )
    {
        int contentWidth = 0;
        // Returns 0 if setCaption was never called or was called with null, even when text was set
        // by other means.
        if ( text != null )
        {
            /*
                Creates the data required for screen drawing, including computing
                the size of child views.
            */
            measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );
            /*
                Assumed that the view has a size, get that size
            */
            contentWidth = getMeasuredWidth( );
        }
        return contentWidth;
    }
    /*
        Set view visibility
    */
    public void setVisible( int visible )
    {
        /*
            -1 makes the view visible, any other value invisible
        */
        if ( visible == -1 )
            setVisibility( VISIBLE );
        else
            setVisibility( INVISIBLE );
    }
    /*
        Get the measured height of the content, 0 when no text was set
    */
    public int getContentHeight( )
    {
        int contentHeight = 0;
        if ( text != null )
        {
            /*
                Creates the data required for screen drawing, including computing
                the size of child views.
            */
            measure( android.view.ViewGroup.MeasureSpec.UNSPECIFIED, android.view.ViewGroup.MeasureSpec.UNSPECIFIED );
            /*
                Assumed that the view has a size, get that size
            */
            contentHeight = getMeasuredHeight( );
        }
        return contentHeight;
    }
    /*
        Get the parameter string of the view
    */
    public String getName( )
    {
        // Returns the full parameter string given at init.
        return viewData.getParams( );
    }
    /*
        Returns the minimum height suggested by the view
    */
    @Override
    protected int getSuggestedMinimumHeight( )
    {
        return super.getSuggestedMinimumHeight();
    }
    /*
        Returns the minimum width suggested by the view
    */
    @Override
    protected int getSuggestedMinimumWidth( )
    {
        return super.getSuggestedMinimumWidth();
    }
    /*
        Chain gesture detectors for touch events
    */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // When a detector exists, its result fully replaces the superclass handling, so the
            // superclass never sees touch events.
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
