/*
 * A full-size, transparent RelativeLayout registered with IcoApp that paints by replaying a byte
 * command list through IcoGdi. setCmdList copies a new list and asks for a redraw from any thread.
 * Whenever the framework asks willNotDraw and the list is missing or empty, the frame posts its
 * IcoMsg (code 5, extra set to the frame's id) through IcoApp.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.nio.ByteBuffer;

public class IcoMainFrame extends RelativeLayout {

	protected ViewData icoObj = null;
	public IcoMsg msg = null;
	public byte[] cmdList = null;
	@SuppressWarnings("unused")
	private String tag = null;
	@SuppressWarnings("unused")
	private ItemList state = null;

	public IcoMainFrame(Context context, int type, int parentId) {
		super(context);
		init(type, parentId);
	}

	public void release() {

		if (icoObj != null) {
			icoObj.clear();
			icoObj = null;
		}
		if (msg != null) {
			msg.release();
			msg = null;
		}
		cmdList = null;
		tag = null;
		state = null;
	}
	
	public void applyVisibility(int bShow) {
		
		// -1 means visible; any other value hides the frame but keeps its layout space.
		setVisibility(bShow == -1 ? View.VISIBLE : View.INVISIBLE);
	}

	public void init(int type, int parentId) {

		icoObj = new ViewData();

		icoObj.type = type;
		// The id must exist before the IcoMsg below, which carries it as its extra value.
		icoObj.id = IcoApp.iMain_AddJavaObj(this);
		icoObj.parentId = parentId;
		icoObj.parentRef = icoObj.parentId;
		icoObj.setTag(this.toString());
		msg = new IcoMsg(5, GetJID());
		
		IcoApp.iMain_AddToParent(this, icoObj.parentId);

		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layout.leftMargin = 0;
		layout.topMargin = 0;
		setLayoutParams(layout);

		applyVisibility(-1);

		setBackgroundColor(Color.TRANSPARENT);

		setAlpha(1.f);

		// Layouts normally skip onDraw; clearing this flag lets the command list paint.
		setWillNotDraw(false);
	}
	
	/**
	 * Copies size bytes from index 0 whatever the buffer's position; a buffer shorter than size
	 * throws BufferUnderflowException.
	 */
	public void setCmdList(int size, ByteBuffer buf, boolean enabled) {
		
		cmdList = new byte[size];
		
		buf.rewind();
		buf.get(cmdList, 0, size);

		postInvalidate();
	}
	
	/**
	 * Scans the current children and adds the view only if it is not already one of them.
	 */
	public void addChildOnce(View child) {

		CheckUtil.check(child != null);

		boolean isBelow = false;
		int N = this.getChildCount();
		for (int k = 0; k < N; k++) {

			if (this.getChildAt(k) == child) {

				isBelow = true;
			}
		}

		if (!isBelow) {

			this.addView(child);
		}
	}

	public void getSize(int[] size) {

		size[0] = getWidth();
		size[1] = getHeight();
	}

	public int GetJID() {

		return icoObj.id;
	}

	public void removeChildView(View child) {
		
		CheckUtil.check(child != null);
		
		this.removeView(child);
	}
	
	public void clientToScreen(int[] pos) {
		
		IcoApp.iMain_ClientToScreen(this, pos);
	}

	public int getFrameWidth() {
		
		return getWidth();
	}

	public int getFrameHeight() {
		
		return getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// A zero-sized frame, as before its first layout, skips playback.
		if (getFrameWidth() > 0 && getFrameHeight() > 0) {

            IcoGdi.PlayCmdList(cmdList, canvas);
		}
    }
	
	/**
	 * Each call made while no list is present posts the message again.
	 */
	@Override
	public boolean willNotDraw() {
		
		boolean willNotDraw = true;
		
		if (cmdList != null) {
			
			willNotDraw = (cmdList.length <= 0);
		}
		
		if (willNotDraw && msg != null) {
			
			IcoApp.iMain_PostIcoCmd(msg);
		}
		
		return willNotDraw;
	}
}
