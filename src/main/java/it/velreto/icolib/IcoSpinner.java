package it.velreto.icolib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that registers itself with IcoApp and keeps its entries in a string list. Row style
 * comes from this class's fields each time a row is built, so the style setters only affect rows
 * built after the call and force no redraw.
 */
public class IcoSpinner extends AppCompatSpinner
{
    private ViewData    viewData        = null;
    /*
     *  List of items
     */
    private ArrayList<String>   items           = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /*
        Adapter class for handling items on the spinner
    */
    private class ItemAdapter extends ArrayAdapter<String>
    {
        /**
         * Must be set before the adapter builds any view, since getView and getDropDownView read
         * it without a null check.
         */
        private IcoSpinner          owner                   = null;
        /*
            Initialize a new ItemAdapter instance
        */
        private ItemAdapter( Context context, int textViewResId, List<String> objects )
        {
            super( context, textViewResId, objects );
        }
        /*
            Set the owner of the adapter
        */
        private void setOwner( IcoSpinner o )
        {
            owner = o;
        }
        /*
            Completely release adapter data
        */
        public void release( )
        {
        }
        /*
            Called to get a view detailing list items within the dropdown
            - Returns a View corresponding to the data at the specified position.
        */
        @Override public View getDropDownView( int position, View convertView, ViewGroup parent )
        {
            // The cast holds because the row layout passed in init,
            // android.R.layout.simple_list_item_activated_1, is a single TextView.
            TextView view = (TextView) super.getDropDownView( position, convertView, parent );

            /*
                Check typeface
            */
            if ( owner.typeface != null )
                view.setTypeface( owner.typeface );
            /*
                Set item style
            */
            view.setTextScaleX( owner.textScaleX );
            // The float overload of setTextSize takes scaled pixels (sp).
            view.setTextSize( owner.textSize );
            view.setTextColor( owner.textColor );
            // Only the row at the spinner's current selection gets selectedBgColor. Every row has
            // its background set on each call, so a recycled convertView never keeps the color of
            // the row it was built for.
            view.setBackgroundColor( ( position == getSelectedIndex() ) ? owner.selectedBgColor : owner.normalBgColor );
            // Padding is in raw pixels and is not scaled by screen density.
            view.setPadding( 10, 0, 10, 0 );
            /*
                Returns a View corresponding to the data at the specified position
            */
            return view;
        }
        /*
            Called to get a view detailing the selected item item within the combo area.
            - Returns a View corresponding to the data at the specified position.
        */
        @Override public View getView( int position, View convertView, ViewGroup parent )
        {
            TextView view = (TextView) super.getView( position, convertView, parent );

            /*
                Check typeface
            */
            if ( owner.typeface != null )
                view.setTypeface( owner.typeface );
            /*
                Set item style
            */
            view.setTextScaleX( owner.textScaleX );
            view.setTextSize( owner.textSize );
            view.setTextColor( owner.textColor );
            // The closed spinner always shows normalBgColor, whatever the selection.
            view.setBackgroundColor( owner.normalBgColor );
            view.setPadding( 10, 0, 10, 0 );
            /*
                Returns a View corresponding to the data at the specified position
            */
            return view;
        }
    }
    /*
        ItemAdapter instance
    */
    private ItemAdapter         adapter                 = null;
    /*
        Item properties: font size, style and color
    */
    private Typeface            typeface                = null;
    private float               textScaleX              = 1.0f;
    private float               textSize                = 14;
    private int                 textColor               = Color.BLACK;
    /*
        Selection / Message
    */
    private IcoMsg              selectionMessage;
    /**
     * Color 0 is fully transparent, so both backgrounds stay invisible until a color is set.
     */
    private int                 normalBgColor           = 0;
    private int                 selectedBgColor         = 0;
    /*
     * =============================================================================================
     *
     *  Methods - Public
     *
     * =============================================================================================
     */
    public IcoSpinner( Context anContext, int aniViewType, int aniParentId, int aniLeft, int aniTop, int aniWidth, int aniHeight, String astrParams )
    {
        // The item list opens as a dialog and not as a dropdown.
        super( anContext, Spinner.MODE_DIALOG );
        /*
            Initialize the view
        */
        init( anContext, aniViewType, aniParentId, aniLeft, aniTop, aniWidth, aniHeight, astrParams );
    }
    /*
        Insert an item within the list at position
    */
    public int insertItem( int iPosition, String sItem )
    {
        /*
            Put item in the spinner array and update the spinner
        */
        if ( iPosition == -1 )
        {
            // Position -1 appends, and the new last index is returned. With 3 items, the result is
            // 3.
            items.add( sItem );
            iPosition = items.size( ) - 1;
        }
        else
        {
            // Later items shift up by one. A position below 0 or above size() throws
            // IndexOutOfBoundsException.
            items.add( iPosition, sItem );
        }
        adapter.notifyDataSetChanged();
        return iPosition;
    }
    /*
        Release resources
    */
    public void release( )
    {
        if ( viewData != null )
        {
            viewData.clear( );
            viewData = null;
        }
        // After release, items and adapter are null, and insertItem, clear, indexOf, getItemCount
        // and removeItem throw NullPointerException.
        items = null;
        if ( adapter != null )
        {
            adapter.release( );
            adapter = null;
        }
    }
    /*
        Set the width scaling factor of the text
    */
    public void setTextScaleX( float fTextScaleX )
    {
        textScaleX = fTextScaleX;
    }
    /*
        Set the normal background color
    */
    public void setNormalBgColor( int color )
    {
        normalBgColor = color;
    }
    /*
        Set view size
    */
    public void setSize( int aniWidth, int aniHeight )
    {
        // Create view layout params
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams( );
        // Params are null before the view has any. Existing params must be
        // RelativeLayout.LayoutParams, or the cast throws.
        if ( layoutParams == null )
        {
            // The zero sizes are placeholders that are overwritten just below.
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
            IcoSpinner initialization
        */
        viewData = new ViewData();
        viewData.type = aniViewType;
        // This id is what getViewId returns and what each selection message carries.
        viewData.id = IcoApp.iMain_AddJavaObj( this );
        viewData.parentId = aniParentId;
        viewData.parentRef = viewData.parentId;
        viewData.setTag( this.toString() );

        IcoApp.iMain_AddToParent( this, viewData.parentId );

        /*
            Set view width and height in pixels
        */
        setSize( aniWidth, aniHeight );
        /*
            Set view position
        */
        setMargins( aniLeft, aniTop );
        setNormalBgColor( normalBgColor );
        setSelectedBgColor( selectedBgColor );
        setPadding( 0, 0, 0, 0 );

        /*
            Force view visibility to visible
        */
        setVisible( -1 );
        /*
            Set view transparency to opaque
        */
        setAlpha( 1.0f );
        /*
            Create adapter for handling items on the spinner
        */
        items = new ArrayList<String>();
        // The adapter is built on the items list itself, so editing items and then calling
        // notifyDataSetChanged keeps the two in step.
        adapter = new ItemAdapter( IcoApp.iMain_GetActivity( ), android.R.layout.simple_list_item_activated_1, items );
        // The owner is set before setAdapter, so the first rows built can already read the style
        // fields.
        adapter.setOwner( this );
        setAdapter( adapter );
        /*
            Set gravity to center/center
        */
        setGravity( Gravity.CENTER );
        /*
            Assign OnItemSelectedListener
        */
        setOnItemSelectedListener(new OnItemSelectedListener( )
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id )
            {
                /*
                    Generate a selection message
                */
                selectionMessage = new IcoMsg( 102, ( (IcoSpinner) parent ).getViewId( ), position );
                // Every selection change posts an IcoMsg that carries this view's id and the new
                // position.
                IcoApp.iMain_PostIcoCmd( selectionMessage );
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {
            }

        } );
        /*
            Select first item
        */
        setSelection( 0, false );
    }
    /*
        Set the typeface used for the items
    */
    public void setTypeface( Typeface aTypeface )
    {
        typeface = aTypeface;
    }
    /*
        Set view font
    */
    public void setFont( String fontFile )
    {
        IcoApp.iMain_SetFont( this, fontFile );
    }
    /*
        Returns the index of an item in the list
    */
    public int indexOf( String sItem )
    {
        // Linear search that returns the first match, so with duplicate entries later copies are
        // never found. It returns -1 when the item is absent and throws if sItem is null.
        for ( int i = 0; i < items.size( ); i++ )
        {
            if ( sItem.equals( items.get( i ) ) )
                return i;
        }
        return -1;
    }
    /*
        Clear entries in the combo box
    */
    public void clear( )
    {
        items.clear( );
        adapter.notifyDataSetChanged( );
    }
    /*
        Set Spinner item text size
    */
    public void setTextSize( float fTextSize )
    {
        textSize = fTextSize;
    }
    /*
        Set the selected background color
    */
    public void setSelectedBgColor( int color )
    {
        selectedBgColor = color;
    }
    /*
        Set view position in pixels
    */
    public void setMargins( int aniLeft, int aniTop )
    {
        // Create view layout params
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams( );
        if ( layoutParams == null )
        {
            layoutParams = new RelativeLayout.LayoutParams( 0, 0 );
        }
        // Set view position
        layoutParams.leftMargin = aniLeft;
        layoutParams.topMargin = aniTop;
        setLayoutParams( layoutParams );
    }
    /*
        Get the view identifier
    */
    public int getViewId( )
    {
        return viewData.id;
    }
    /*
        Set the background color of the view
    */
    public void setBackground( int aniColor )
    {
        setBackgroundColor( aniColor );
    }
    /*
        Returns the text of current selected item
    */
    public String getSelectedText( )
    {
        // getSelectedItem is null when the list is empty, so this throws NullPointerException
        // then.
        return getSelectedItem( ).toString( );
    }
    /*
        Set the spinner item text color
    */
    public void setTextColor( int color )
    {
        textColor = color;
    }
    /*
        Returns the number of items in the list
    */
    public int getItemCount( )
    {
        return items.size( );
    }
    /*
        Remove an entry in the combo box
    */
    public void removeItem( int item )
    {
        // An index at or past the end is ignored, but a negative index throws. The adapter is
        // notified either way.
        if ( item < items.size( ) )
        {
            items.remove( item );
        }
        adapter.notifyDataSetChanged( );
    }
    /*
        Get the position of the selected item within the adapter's data set
    */
    public int getSelectedIndex( )
    {
        return getSelectedItemPosition( );
    }
    /*
        Set the index of item to be selected
    */
    public void setSelectedIndex( int item )
    {
        // Changing the selection this way also fires the selection listener and posts its message.
        setSelection( item );
    }
    /*
        Get the preferred width of the view
    */
    public int getPreferredWidth( )
    {
        // MeasureSpec.UNSPECIFIED is 0, and as a full spec it means unspecified mode with size 0,
        // so the view measures to its natural size. This overwrites the measured size until the
        // next layout pass.
        int contentWidth;
        /*
            Creates the data required for screen drawing, including computing
            the size of child views.
        */
        measure( android.view.ViewGroup.MeasureSpec.UNSPECIFIED, android.view.ViewGroup.MeasureSpec.UNSPECIFIED );
        /*
            Assumed that the view has a size, decide whether to use that size or the suggested minimum width.
        */
        contentWidth = getMeasuredWidth( );
        /*
            This side of the function returns the largest between these values.
        */
        return Math.max( contentWidth, getSuggestedMinimumWidth( ) );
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
        Get the preferred height of the view
    */
    public int getPreferredHeight( )
    {
        // Same measuring as getPreferredWidth, so the measured size is replaced here as well.
        int contentHeight;
        /*
            Creates the data required for screen drawing, including computing
            the size of child views.
        */
        measure( android.view.ViewGroup.MeasureSpec.UNSPECIFIED, android.view.ViewGroup.MeasureSpec.UNSPECIFIED );
        /*
            Assumed that the view has a size, decide whether to use that size or the suggested minimum height.
        */
        contentHeight = getMeasuredHeight( );
        /*
            This side of the function returns the largest between these values.
        */
        return Math.max( contentHeight, getSuggestedMinimumHeight( ) );
    }
    /*
        Returns the string of the item at given position
    */
    public String getItem( int iPosition )
    {
        // Throws IndexOutOfBoundsException for a position outside 0..size()-1.
        return items.get( iPosition );
    }
}
/*
 * ================================================================================================
 *
 *     end of file
 *
 * ================================================================================================
 */
