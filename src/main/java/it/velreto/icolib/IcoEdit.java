/*
 * An AppCompat edit text, set up from a string of key=value params read through IcoApp, that
 * places itself in a parent by id and can show up to three image buttons along its right edge.
 * init stores its id, parent id and params in a ViewData, sizes and places the view, reads
 * padding, shadow, gesture and button params, and attaches a text watcher and an editor-action
 * listener. setSize, setPosition and the erase button call layoutButtons, which stacks the shown
 * buttons leftward from the right edge and sets the right padding to the space they take.
 * Done/Go/Next actions and button presses are posted to IcoApp as messages 14 and 19. On focus
 * change the background switches between the focused and unfocused colors unless SHADOW is "1".
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

public class IcoEdit extends android.support.v7.widget.AppCompatEditText
{
  /**
   * Done, Go and Next count as handled and post message 14 with the id iMain_GetJID gives for the
   * owner; any other action returns false so the default editor handling still runs.
   */
  private class ImeActionListener implements TextView.OnEditorActionListener
  {
    private View owner=null;

    public ImeActionListener(View _owner)
    {
      super();
      this.owner=_owner;
    }

    /**
     * Holds nothing to free; IcoEdit.release calls it before dropping the listener.
     */
    public void release()
    {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean handled = false;
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        handled = true;
      }
      else
      if (actionId == EditorInfo.IME_ACTION_GO) {
        handled = true;
      }
      else
      if (actionId == EditorInfo.IME_ACTION_NEXT) {
        handled = true;
      }
      if (handled) {
          // notify end of input (message 14) for the owner view
          IcoApp.iMain_PostIcoCmd(new IcoMsg(14, IcoApp.iMain_GetJID(this.owner)));
      }
      return handled;
    }
  }

  /**
   * The button type is read from the outer buttonTypes at click time. Erase empties the text,
   * confirm does nothing locally, and mic starts speech recognition for owner; every click then
   * posts message 19 with this view's id and the button type.
   */
  public class ButtonClickListener implements View.OnClickListener
  {
    IcoEdit owner;
    int buttonIndex;
    
    public ButtonClickListener(IcoEdit _owner,int _buttonIndex)
    {
      super();
      owner=_owner;
      this.buttonIndex=_buttonIndex;
    }

    @Override
    public void onClick(View v) {
      // 1 = erase, 3 = mic
      if(buttonTypes[this.buttonIndex] == 1)
      {
        IcoEdit.this.setContent("");
        // With the text now empty, this hides the erase and confirm buttons and gives the right
        // padding back.
        IcoEdit.this.layoutButtons();
      }
      else if(buttonTypes[this.buttonIndex] == 3)
      {
        IcoApp.iMain_GetActivity().DisplaySpeechRecognizer(owner);
      }

      // notify button pressed (message 19) with the button type
      IcoApp.iMain_PostIcoCmd(new IcoMsg(19, IcoEdit.this.viewData.id, buttonTypes[buttonIndex]));
    }
  }

  /**
   * Each of the three mode fields acts only on -1; any other value is stored but undoes nothing
   * applied earlier.
   */
  private int passwordMode=0;
  private int searchIconMode=0;

  private int keyListenerMode=0;

  /**
   * Holds this view's id, parent id and params; every method that reads a param goes through it.
   */
  private ViewData viewData;

  private TextChangeWatcher textWatcher=null;

  private ViewGestureListener gestureListener=null;

  private GestureDetector mDetector = null;

  private ImeActionListener editorActionListener=null;

  /**
   * Both start at 0, which is Color.TRANSPARENT, and onFocusChanged applies them as backgrounds.
   */
  private int colorUnfocused=0;
  private int colorFocused=0;

  //***************** buttons configuration
  private int buttonCount=3;
  // 0 = none, 1 = erase, 2 = confirm, 3 = mic
  private  int []buttonTypes={0,0,0};
  /**
   * Margins come from the Bn.MARGIN* params; a view stays null when its button is unconfigured or
   * its bitmap fails to load, and layoutButtons skips nulls.
   */
  private Rect []buttonMargins={new Rect(0,0,0,0),new Rect(0,0,0,0),new Rect(0,0,0,0)};
  private android.support.v7.widget.AppCompatImageButton []buttonViews={null,null,null};

  //padding da aggiungere a quello calcolato
  private int paddingTop=0;
  private int paddingLeft=0;
  private int paddingBottom=0;
  private int paddingRight=0;
  //padding gia' aggiunto in alto e in basso
  private int paddingTopAdded=0;
  private int paddingBottomAdded=0;

  /**
   * Maps ANNULLA, CONFERMA and MIC to codes 1, 2 and 3; any other string returns at once, leaving
   * type 0 and no view. A view is made only when Bn.BITMAP is given and loads; it is sized to the
   * bitmap and starts invisible.
   */
  private void configureButton(int buttonIndex,String buttonType)
  {
    // The index must be 0, 1 or 2 and the type string non-null.
    CheckUtil.check((buttonIndex>=0)&&(buttonIndex<buttonCount));
    CheckUtil.check(buttonType!=null);
    if(buttonType.equals("ANNULLA"))
      buttonTypes[buttonIndex]=1;
    else if(buttonType.equals("CONFERMA"))
      buttonTypes[buttonIndex]=2;
    else if(buttonType.equals("MIC"))
      buttonTypes[buttonIndex]=3;
    else
      return;

    // Keys are built from the index, so button 1 reads B1.MARGINLEFT and so on, each defaulting to
    // 0.
    String strMargin="B" + String.valueOf(buttonIndex) + ".MARGINLEFT";
    this.buttonMargins[buttonIndex].left=IcoApp.iMain_ParseStringGetInt(viewData.getParams(),strMargin,0);
    strMargin="B" + String.valueOf(buttonIndex) + ".MARGINTOP";
    this.buttonMargins[buttonIndex].top=IcoApp.iMain_ParseStringGetInt(viewData.getParams(),strMargin,0);
    strMargin="B" + String.valueOf(buttonIndex) + ".MARGINRIGHT";
    this.buttonMargins[buttonIndex].right=IcoApp.iMain_ParseStringGetInt(viewData.getParams(),strMargin,0);
    strMargin="B" + String.valueOf(buttonIndex) + ".MARGINBOTTOM";
    this.buttonMargins[buttonIndex].bottom=IcoApp.iMain_ParseStringGetInt(viewData.getParams(),strMargin,0);

    String strBitmap = "B" + String.valueOf(buttonIndex) + ".BITMAP";
    String inputFile = IcoApp.iMain_ParseStringGetString(viewData.getParams(), strBitmap, "0");
    // "0" is the default returned when the key is absent, so no image button is made then.
    if (!inputFile.equals("0"))
    {
      IcoBitmap bitmap = IcoApp.iMain_CreateBitmapFromFile(inputFile);
      if (bitmap!=null) {
        this.buttonViews[buttonIndex] = new android.support.v7.widget.AppCompatImageButton(IcoApp.iMain_GetActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.width = bitmap.GetBitmap().getWidth();
        layoutParams.height = bitmap.GetBitmap().getHeight();
        this.buttonViews[buttonIndex].setLayoutParams(layoutParams);
        this.buttonViews[buttonIndex].setPadding(0, 0, 0, 0);
        this.buttonViews[buttonIndex].setBackgroundColor(Color.TRANSPARENT);
        // Kept hidden until layoutButtons decides whether this button shows.
        this.buttonViews[buttonIndex].setVisibility(View.INVISIBLE);
        BitmapDrawable drw=new BitmapDrawable(getResources(), bitmap.GetBitmap());
        drw.setGravity(Gravity.CENTER);
        this.buttonViews[buttonIndex].setImageDrawable(drw);
        View.OnClickListener clickListener = new ButtonClickListener(this,buttonIndex);
        this.buttonViews[buttonIndex].setOnClickListener(clickListener);

        // The button goes into the same parent as the edit text rather than inside it, which is
        // why layoutButtons places it from the edit text's own margins.
        IcoApp.iMain_AddToParent(this.buttonViews[buttonIndex],this.viewData.parentId);
      }

    }


  }

  @Keep
  public void SetCursorColor(int color)
  {
    try{
    Field drawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
    //It"s private so we have to expose it
    drawableResField.setAccessible(true);
    int drawableResId=drawableResField.getInt(this);
    Field editorField = TextView.class.getDeclaredField("mEditor");
    //It"s private too
    editorField.setAccessible(true);
    Object editor=editorField.get(this);
    Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
    cursorDrawableField.setAccessible(true);
    Drawable []drawables=new Drawable[2];
    drawables[0]=ContextCompat.getDrawable(this.getContext(), drawableResId);
    drawables[1]=ContextCompat.getDrawable(this.getContext(), drawableResId);
    drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
    drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
    cursorDrawableField.set(editor, drawables);
    }catch(Throwable ignored){
    }
  }

  /**
   * Each reference is set to null once released, so a second call skips it.
   */
  public void release()
  {
    // Methods that read params dereference viewData, so they need it to be non-null after this
    // point.
    if(viewData!=null)
    {
      viewData.clear();
      viewData=null;
    }

    if(this.gestureListener!=null)
    {
      this.gestureListener.reset();
      this.gestureListener=null;
    }

    this.mDetector=null;

    if(this.editorActionListener!=null)
    {
      this.editorActionListener.release();
      this.editorActionListener=null;
    }
  }

  /**
   * Text and cursor get the same color.
   */
  public void setColor(int color)
  {
    this.setTextColor(color);
    this.SetCursorColor(color);
  }

  /**
   * Reuses the current layout params so margins set by setPosition survive. Example: current top
   * padding 10, paddingTopAdded 0, paddingTop 4 gives 14 and stores 4; a second call gives 14-4+4,
   * still 14.
   */
  public void setSize(int width, int height)
  {
    RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)this.getLayoutParams();
    if(lp==null)
      lp=new RelativeLayout.LayoutParams(0,0);
    lp.width=width;
    lp.height=height;
    this.setLayoutParams(lp);
    // Left and right are set outright, while top and bottom are added to the current padding
    // once, in place of what an earlier call added. layoutButtons may then replace the right value.
    this.setPadding(this.paddingLeft,this.getPaddingTop()-this.paddingTopAdded+this.paddingTop, this.paddingRight,this.getPaddingBottom()-this.paddingBottomAdded+this.paddingBottom);
    this.paddingTopAdded=this.paddingTop;
    this.paddingBottomAdded=this.paddingBottom;
    this.layoutButtons();
  }

  /**
   * All setup is done in init.
   */
  public IcoEdit(Context context,int objectId,int parentId,int x,int y,int width,int height,String params)
  {
    super(context);
    init(context,objectId,parentId,x,y,width,height,params);
  }

  /**
   * viewData must be built first, since setSize, setPosition and the color setters read params
   * through it. setSize runs before the padding params are read, so that first call adds zero top
   * and bottom and sees no buttons yet.
   */
  public void init(Context context,int objectId,int parentId,int x,int y,int width,int height,String params)
  {
    this.viewData = new ViewData();
    this.viewData.type=objectId;
    this.viewData.id=IcoApp.iMain_AddJavaObj(this);
    this.viewData.parentId=parentId;
    this.viewData.parentRef=this.viewData.parentId;
    this.viewData.setTag(this.toString());
    this.viewData.setParams(params);
    IcoApp.iMain_AddToParent(this,this.viewData.parentId);
    this.setSize(width,height);
    this.setPosition(x,y);
    setUnfocusedColor(colorUnfocused);
    setFocusedColor(colorFocused);
    this.paddingTop=IcoApp.iMain_ParseStringGetInt(this.viewData.getParams(),"PADDINGTOP",0);
    this.paddingLeft=IcoApp.iMain_ParseStringGetInt(this.viewData.getParams(),"PADDINGLEFT",0);
    this.paddingBottom =IcoApp.iMain_ParseStringGetInt(this.viewData.getParams(),"PADDINGBOTTOM",0);
    this.paddingRight=IcoApp.iMain_ParseStringGetInt(this.viewData.getParams(),"PADDINGRIGHT",0);
    // Left and right padding are set from the params, and top and bottom are kept.
    this.setPadding(this.paddingLeft,getPaddingTop(), this.paddingRight,getPaddingBottom());
    // -1 makes the view visible.
    setShown(-1);
    setAlpha(1f);
    this.setTextColor(Color.BLACK);
    this.setSingleLine(true);

    this.textWatcher=new TextChangeWatcher(this);
    this.addTextChangedListener(textWatcher);

    // With SHADOW "1" the background becomes a framed dialog drawable, and the color setters and
    // focus changes leave it alone.
    String shadowFlag=IcoApp.iMain_ParseStringGetString(this.viewData.getParams(), "SHADOW", "");
    if(shadowFlag.equals("1"))
    {
      this.setBackground(ContextCompat.getDrawable(IcoApp.iMain_GetApplicationContext(), android.R.drawable.dialog_holo_light_frame));
    }

    // The detector exists only with MANAGEGESTURE "1"; onTouchEvent then returns the detector's
    // result.
    String gesturesFlag=IcoApp.iMain_ParseStringGetString(this.viewData.getParams(), "MANAGEGESTURE", "");
    if(gesturesFlag.equals("1"))
    {
      this.gestureListener=new ViewGestureListener(this);
      mDetector = new GestureDetector(context, gestureListener);
    }

    this.editorActionListener=new ImeActionListener(this);
    this.setOnEditorActionListener(this.editorActionListener);

    //***************** init buttons
    String buttonName="B0";
    // Keys B0 to B2 hold the button type, e.g. B0 set to MIC; an empty value means no button.
    // These are made after setSize and setPosition, so they stay hidden until layoutButtons next
    // runs.
    String buttonDescription=IcoApp.iMain_ParseStringGetString(this.viewData.getParams(), buttonName, "");
    if(!buttonDescription.equals("")) {
      configureButton(0, buttonDescription);
    }
    buttonName="B1";
    buttonDescription=IcoApp.iMain_ParseStringGetString(this.viewData.getParams(),buttonName, "");
    if(!buttonDescription.equals("")) {
      configureButton(1, buttonDescription);
    }
    buttonName="B2";
    buttonDescription=IcoApp.iMain_ParseStringGetString(this.viewData.getParams(),buttonName, "");
    if(!buttonDescription.equals("")){
      configureButton(2,buttonDescription);
    }

  }

  public void applyTypeface(Typeface typeface)
  {
    this.setTypeface(typeface);
  }

  public void applyFont(String fontName)
  {
    IcoApp.iMain_SetFont(this,fontName);
  }

  /**
   * Walks the buttons in index order: mic always shows, erase and confirm only while there is
   * text. The nth shown button is placed n of its own widths, plus its horizontal margins, left of
   * the edit text's right edge. Example: edit leftMargin 10, width 200, buttons 40 wide with no
   * margins: first at 170, second at 130, right padding 80.
   */
  public void layoutButtons()
  {
    int validButtons=0;
    int buttonsWithViews=0;
    int reduceRight=0;
    RelativeLayout.LayoutParams lp;
    for(int i=0;i<buttonCount;++i)
    {
      if(this.buttonViews[i]!=null)
      {
        ++buttonsWithViews;
        // The edit text's params, or zero ones if it has none yet.
        RelativeLayout.LayoutParams parentLp=(RelativeLayout.LayoutParams)this.getLayoutParams();
        if(parentLp==null)
          parentLp=new RelativeLayout.LayoutParams(0,0);

        lp=(RelativeLayout.LayoutParams)this.buttonViews[i].getLayoutParams();
        if(lp==null)
          lp=new RelativeLayout.LayoutParams(0,0);

        if(buttonTypes[i]==3)
        {
          ++validButtons;
          lp.leftMargin=parentLp.leftMargin+parentLp.width-lp.width*validButtons-buttonMargins[i].left-buttonMargins[i].right;
          // Centers the button vertically: edit height 60, button 40, no margins gives top margin
          // plus 10.
          lp.topMargin=parentLp.topMargin+(parentLp.height-lp.height-buttonMargins[i].top-buttonMargins[i].bottom)/2;
          reduceRight=reduceRight+lp.width+buttonMargins[i].left+buttonMargins[i].right;
          this.buttonViews[i].setLayoutParams(lp);
          this.buttonViews[i].setVisibility(View.VISIBLE);
        }
        else if((buttonTypes[i]==1)||(buttonTypes[i]==2))
        {
          if(this.getText().length() > 0)
          {
            ++validButtons;
            lp.leftMargin=parentLp.leftMargin+parentLp.width-lp.width*validButtons-buttonMargins[i].left-buttonMargins[i].right;
            lp.topMargin=parentLp.topMargin+(parentLp.height-lp.height-buttonMargins[i].top-buttonMargins[i].bottom)/2;
            reduceRight=reduceRight+lp.width+buttonMargins[i].left+buttonMargins[i].right;
            this.buttonViews[i].setLayoutParams(lp);
            this.buttonViews[i].setVisibility(View.VISIBLE);
          }
          else
            this.buttonViews[i].setVisibility(View.INVISIBLE);
        }
      }
    }

    //update right padding
    int newPaddingRight;
    // When no button is visible, the params' right padding returns if there are buttons, and
    // otherwise whatever right padding is currently set is kept.
    if(validButtons==0)
      newPaddingRight= (buttonsWithViews>0) ? this.paddingRight : this.getPaddingRight();
    else
      newPaddingRight= reduceRight;
    // Left, top and bottom padding stay as they are.
    this.setPadding(this.getPaddingLeft(),this.getPaddingTop(), newPaddingRight,this.getPaddingBottom());
  }

  /**
   * Ignored when SHADOW is "1"; the color is applied only on focus loss.
   */
  public void setUnfocusedColor(int color)
  {
    String shadowFlag=IcoApp.iMain_ParseStringGetString(this.viewData.getParams(), "SHADOW", "");
    if(!shadowFlag.equals("1")) {
      colorUnfocused=color;
    }
  }

  /**
   * x and y are margins in the parent; width and height are kept, and the buttons are moved to
   * follow.
   */
  public void setPosition(int x, int y)
  {
    RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)this.getLayoutParams();
    if(lp==null)
      lp=new RelativeLayout.LayoutParams(0,0);
    lp.leftMargin=x;
    lp.topMargin=y;
    this.setLayoutParams(lp);
    this.layoutButtons();
  }

  /**
   * Moves the caret to the end of the new text.
   */
  public void setContent(String value)
  {
    this.setText(value);
    this.setSelection(this.getText().length());
  }

  public int getObjectId()
  {
    return this.viewData.id;
  }

  public void setFocusedColor(int color)
  {
    String shadowFlag=IcoApp.iMain_ParseStringGetString(this.viewData.getParams(), "SHADOW", "");
    if(!shadowFlag.equals("1")) {
      this.colorFocused=color;
    }
  }

  /**
   * A negative end takes the start and a negative start takes the end; both negative gives a caret
   * at 0, and reversed bounds are swapped. Example: (-1, 5) gives a caret at 5, and (7, 3) selects
   * 3 to 7.
   */
  public void selectRange(int selectionStart,int selectionEnd)
  {
    if(selectionStart<0)selectionStart=selectionEnd;
    if(selectionEnd<0)selectionEnd=selectionStart;

    if(selectionStart<0)
    {
      selectionStart=0;
      selectionEnd=0;
    }

    if(selectionStart>selectionEnd)
    {
      int temp=selectionStart;
      selectionStart=selectionEnd;
      selectionEnd=temp;
    }

    if(selectionStart==selectionEnd)
      this.setSelection(selectionStart);
    else
      this.setSelection(selectionStart,selectionEnd);
  }

  public String getTextValue()
  {
    return this.getText().toString();
  }

  public void applyBackgroundColor(int color)
  {
    String shadowFlag=IcoApp.iMain_ParseStringGetString(this.viewData.getParams(), "SHADOW", "");
    if(!shadowFlag.equals("1"))
      this.setBackgroundColor(color);
  }

  /**
   * -1 masks the text as a password.
   */
  public void setPasswordMode(int status)
  {
    this.passwordMode=status;
    if(this.passwordMode==-1)
      this.setTransformationMethod(new PasswordTransformationMethod());
  }

  /**
   * Both entries are equal when there is only a caret.
   */
  public int[]getSelectionRange()
  {
    int[]range=new int[2];
    range[0]=this.getSelectionStart();
    range[1]=this.getSelectionEnd();
    return range;
  }

  /**
   * measure(0,0) measures with both sizes unspecified, giving the width the content wants, at
   * least the suggested minimum.
   */
  public int getFullWidth()
  {
    measure(0,0);
    return Math.max(getMeasuredWidth(), getSuggestedMinimumWidth());
  }

  /**
   * -1 removes the key listener, so keys no longer edit the text.
   */
  public void setKeyListenerMode(int status)
  {
    this.keyListenerMode=status;
    if(this.keyListenerMode==-1)
      this.setKeyListener(null);
  }

  public int getFullHeight()
  {
    measure(0,0);
    return Math.max(getMeasuredHeight(), getSuggestedMinimumHeight());
  }

  /**
   * -1 puts a search icon at the right side of the text.
   */
  public void setSearchIconMode(int status)
  {
    this.searchIconMode=status;
    if(this.searchIconMode==-1)
      this.setCompoundDrawablesWithIntrinsicBounds(null,null, ContextCompat.getDrawable(IcoApp.iMain_GetApplicationContext(), android.R.drawable.ic_search_category_default),null);
  }

  @Override
  protected int getSuggestedMinimumHeight(){
      return super.getSuggestedMinimumHeight();
  }

  @Override
  protected int getSuggestedMinimumWidth(){
    return super.getSuggestedMinimumWidth();
  }

  /**
   * Only -1 shows the view; any other value hides it while it keeps its space in the layout.
   */
  public void setShown(int status)
  {
    int visibility=View.INVISIBLE;
    if(status==-1)
      visibility=View.VISIBLE;
    this.setVisibility(visibility);
  }

  @Override
  protected void onCreateContextMenu(ContextMenu menu)
  {
    super.onCreateContextMenu(menu);
  }

  /**
   * Focus swaps the background between the focused and unfocused colors unless SHADOW is "1".
   */
  @Override
  protected void onFocusChanged(boolean hasFocus,int direction,Rect previouslyFocusedRect)
  {
    super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);

    String shadowFlag=IcoApp.iMain_ParseStringGetString(this.viewData.getParams(), "SHADOW", "");
    if(!shadowFlag.equals("1"))
      applyBackgroundColor(hasFocus?colorFocused:colorUnfocused);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    // The default handling runs first, so caret placement and editing still happen even when the
    // detector's result is returned.
    boolean b= super.onTouchEvent(ev);
    if(mDetector!=null)
      return mDetector.onTouchEvent(ev);
    else
      return b;
  }

  @Override
  public boolean performClick()
  {
    return super.performClick();
  }
}
