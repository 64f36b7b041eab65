/*
 * Wraps an Android Bitmap and registers each instance with IcoApp, so the runtime can refer to it
 * by a JID. A bitmap gets its pixels by decoding a buffer, a file or a resource, or from
 * CreateBitmap after SetWidth and SetHeight. IcoDelete releases both the registration data and the
 * pixels. The reporting decode paths fill a seven-int array: JID, pixel width, pixel height,
 * physical width, physical height, bits per pixel and bytes per row.
 */
package it.velreto.icolib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.nio.ByteBuffer;

public class IcoBitmap extends BitmapFactory {

	private ViewData m_BaseWin;
	private Bitmap m_Bitmap;
	private int m_Width = 0;
	private int m_Height = 0;

	public IcoBitmap() {
		InitBitmap(-1);
	}

	public IcoBitmap(int inJID) {
		InitBitmap(inJID);
	}

	/**
	 * Synchronized on the class, so concurrent calls decode one at a time.
	 */
	synchronized public static int[] CreateFromBuffer(ByteBuffer byteBuffer) {
		int[] BitmapInfo = new int[7];
		IcoBitmap bitmap = new IcoBitmap();
		byte[] bytes = new byte[byteBuffer.limit()];
		byteBuffer.get(bytes, 0, byteBuffer.limit());
		if (bitmap.m_Bitmap != null) {
			bitmap.m_Bitmap.recycle();
			bitmap.m_Bitmap = null;
		}
		bitmap.m_Bitmap = BitmapFactory.decodeByteArray(bytes, 0, byteBuffer.limit());
		// Data that does not decode gives -1 and zero sizes, as ReadFromResource does.
		if (bitmap.m_Bitmap == null) {
			BitmapInfo[0] = -1;
			return BitmapInfo;
		}
		BitmapInfo[0] = bitmap.GetJID();
		BitmapInfo[1] = bitmap.m_Bitmap.getWidth();
		BitmapInfo[2] = bitmap.m_Bitmap.getHeight();
		// Physical size assumes 96 pixels per inch, with one inch as 2.54E7 units, so a 96-pixel
		// width gives 25400000.
		BitmapInfo[3] = (int) (bitmap.m_Bitmap.getWidth() * 2.54E7 / 96);
		BitmapInfo[4] = (int) (bitmap.m_Bitmap.getHeight() * 2.54E7 / 96);
		BitmapInfo[5] = 32;
		// Bytes per row at four bytes per pixel: a width of 100 gives 400.
		BitmapInfo[6] = 4 * BitmapInfo[1];
		return BitmapInfo;
	}

	public int CreateBitmap() {
		// Pixels are allocated only when both sizes were set positive; the method returns 0 either
		// way.
		if ((m_Width > 0) & (m_Height > 0)) {
			m_Bitmap = Bitmap.createBitmap(m_Width, m_Height, Bitmap.Config.ARGB_8888);
		}
		return 0;
	}

	public Bitmap GetBitmap() {
		return m_Bitmap;
	}

	public int GetJID() {
		return m_BaseWin.id;
	}

	public void IcoDelete() {
		if (m_BaseWin != null) {
			m_BaseWin.clear();
			m_BaseWin = null;
		}
		if (m_Bitmap != null) {
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
	}

	public void InitBitmap(int inJID) {
		m_BaseWin = new ViewData();
		m_BaseWin.type = inJID;
		// Registering gives the JID that GetJID returns.
		m_BaseWin.id = IcoApp.iMain_AddJavaObj(this);
		m_BaseWin.parentId = -1;
		m_BaseWin.parentRef = m_BaseWin.parentId;
		m_BaseWin.setTag(this.toString());
		m_Bitmap = null;
	}

	public void ReadFromFile(String path) {
		File imgFile = new File(path);

		// The old pixels are recycled first; if the file can't be decoded, decodeFile leaves
		// m_Bitmap null.
		if (m_Bitmap != null) {
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		m_Bitmap = BitmapFactory.decodeFile(IcoApp.iMain_NormalizzaFileName(imgFile.getAbsolutePath()));

	}

	public void ReadFromResource(String path, int[] BitmapInfo) {
		// With no type or package given, getIdentifier expects a full package:type/name and
		// returns 0 when nothing matches.
		int resourceId = IcoApp.iMain_GetApplicationContext().getResources().getIdentifier(path, null, null);
		m_Bitmap = BitmapFactory.decodeResource(IcoApp.iMain_GetApplicationContext().getResources(), resourceId);
		if (BitmapInfo != null) {
			if (m_Bitmap != null) {
				BitmapInfo[0] = GetJID();
				BitmapInfo[1] = m_Bitmap.getWidth();
				BitmapInfo[2] = m_Bitmap.getHeight();
				BitmapInfo[3] = (int) (m_Bitmap.getWidth() * 2.54E7 / 96);
				BitmapInfo[4] = (int) (m_Bitmap.getHeight() * 2.54E7 / 96);
				BitmapInfo[5] = 32;
				BitmapInfo[6] = 4 * BitmapInfo[1];
			} else {
				// On failure the JID slot is -1 and every other slot is zeroed.
				BitmapInfo[0] = -1;
				BitmapInfo[1] = 0;
				BitmapInfo[2] = 0;
				BitmapInfo[3] = 0;
				BitmapInfo[4] = 0;
				BitmapInfo[5] = 0;
				BitmapInfo[6] = 0;
			}
		}

	}

	public void SetHeight(int value) {
		m_Height = value;
	}

	public void SetWidth(int value) {
		m_Width = value;
	}

}
