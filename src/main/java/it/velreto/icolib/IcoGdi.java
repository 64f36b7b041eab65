package it.velreto.icolib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

public class IcoGdi
{
	//distanza fra pixel orizzontali(X Dot Per Inch) 
	static final int LOGPIXELSX = 160;

	
	//variabili usate nei calcoli grafici
	public View m_View;
	
	public boolean m_PendingPaint = false;
	public Canvas m_DrawCanvas = null;

	//posizioni x e y su cui effettuare operazioni grafiche
	public int m_Px;
	public int m_Py;
	
	public Paint m_Paint = null;
	
	public int m_PenSize;
	public int m_PenColor;
	public int m_BrushColor;
	
	//dimensioni grafiche del contenitore
	public int m_ViewOnDrawSx;
	public int m_ViewOnDrawSy;
	
	
	static public float iGdi_DisplayMetrics_xdpi = -1;
	static public float iGdi_DisplayMetrics_ydpi = -1;
	static public	int iGdi_DisplayMetrics_widthPixels = -1;
	static public	int iGdi_DisplayMetrics_heightPixels = -1;
	static public	float iGdi_DisplayMetrics_density = -1;
	static public float iGdi_DisplayMetrics_calcscreeninches = -1;
	static public int iGdi_DisplayMetrics_smallestScreenWidthDp = -1;
	static public	int iGdi_DisplayMetrics_densityDpi = -1;
	static public 	float iGdi_DisplayMetrics_scaledDensity = -1;
	static public	float iGdi_DisplayMetrics_StatusBar = -1;
	static public 	float iGdi_DisplayMetrics_OSDensityClass = -1;
	
	
	//converte 4 byte in un int
	static public int GetInt(int index,byte[] bb )
	{
		// Masking with 0xFF stops sign extension of negative bytes. Big-endian: bytes 00 00 01 2C
		// give 300. index+3 must lie inside bb, or the array access throws.
		int ret = (bb[index + 0] & 0xFF);
		ret = (ret << 8) | (bb[index + 1] & 0xFF);
		ret = (ret << 8) | (bb[index + 2] & 0xFF);
		ret = (ret << 8) | (bb[index + 3] & 0xFF);
		return ret;
	}
	
	//interprete comandi grafici e le chiamate alle API di disegno
	static public void PlayCmdList(byte[] bb, Canvas canvas )
	{
		int  bbIndex = 0;
		int  sx,sy;
		int cx = 0,cy = 0;
		int lpx,lpy;
		int dstLeft,dstTop,dstRight,dstBottom;
		int pensize = 1;
		int pencolor = Color.BLACK;
		int brushcolor = Color.BLACK;
		int bbSize;
		int c;
		
		// One Paint serves every command, so color, style and stroke width set by one command
		// carry over to later ones, including the text drawn by 'n'.
		Paint paint = new Paint();
		
		
		
		if (bb == null)
			return ;

		bbSize =  bb.length;

		
		while(bbIndex < bbSize) 
		{
			// The stream is one opcode byte followed by its operands, each a 4-byte big-endian int
			// read by GetInt. An unknown opcode consumes only its own byte, so any operands it had
			// are read as further opcodes.
			c = bb[bbIndex] & 0xFF;
			bbIndex++;
			switch(c)
			{
				case 'd':     // imposta spessore e colore della penna
					pensize = GetInt(bbIndex,bb);
					bbIndex += 4;
					pencolor = GetInt(bbIndex,bb);
					bbIndex += 4;
					break;
			
				case 'e':     // imposta il colore del pennello
					brushcolor = GetInt(bbIndex,bb);
					bbIndex += 4;
					break;
			
				case 'f':    // imposta la posizione corrente
					lpx = GetInt(bbIndex,bb);
					bbIndex += 4;
					lpy = GetInt(bbIndex,bb);
					bbIndex += 4;
					cx = lpx;
					cy = lpy;
					break;
				case 'h':        // caso di      Canvas.lineTo
					lpx = cx;
					lpy = cy;
					
					paint.setStrokeWidth(pensize);
					paint.setColor(pencolor);
					// The end point becomes the current position, so consecutive 'h' commands draw
					// a connected polyline.
					cx = GetInt(bbIndex,bb);
					bbIndex += 4;
					cy = GetInt(bbIndex,bb);
					bbIndex += 4;
					canvas.drawLine(lpx, lpy, cx, cy, paint);
					break;
			
				case 'o':   // caso di   Canvas.draw(bitmap)
					c = GetInt(bbIndex,bb);
					bbIndex += 4;
					sx = GetInt(bbIndex,bb);       // posizione x sull' immagine sorgente
					bbIndex += 4;
					sy = GetInt(bbIndex,bb);       // posizione y sull' immagine sorgente
					bbIndex += 4;
					// Adding 1 turns an inclusive end coordinate into the exclusive right/bottom
					// that Rect expects: a copy from 0 to 9 gives right 10, a width of 10.
					lpx = GetInt(bbIndex,bb) + 1;  // fine intervallo di copia x
					bbIndex += 4;
					lpy = GetInt(bbIndex,bb) + 1;  // fine intervallo di copia y
					bbIndex += 4;
					dstLeft = GetInt(bbIndex,bb);       //posizione x sullo schermo
					bbIndex += 4;
					dstTop = GetInt(bbIndex,bb);       //posizione y sullo schermo
					bbIndex += 4;
					dstRight = GetInt(bbIndex,bb) + 1;  // fine intervallo di destinazione x
					bbIndex += 4;
					dstBottom = GetInt(bbIndex,bb) + 1;  // fine intervallo di destinazione y
					bbIndex += 4;
					Object bitmapObj =  IcoApp.iMain_GetJavaObj(c);
					
					// Anything other than an IcoBitmap draws nothing, but its nine operands have
					// still been consumed.
					if (bitmapObj instanceof IcoBitmap)
					{
						Bitmap b=  ((IcoBitmap)bitmapObj).GetBitmap();
					
						canvas.drawBitmap(b, new Rect(sx,sy,lpx,lpy), new Rect(dstLeft,dstTop,dstRight,dstBottom), paint);
					}
					break;
			//  caso  pittura di un rettangolo pieno col colore del pennello
			case 'j' :
				paint.setColor(brushcolor);
				paint.setStyle(Style.FILL);
				
				lpx  = GetInt(bbIndex,bb);       //posizione x sullo schermo
				bbIndex += 4;
				lpy   = GetInt(bbIndex,bb);       //posizione y sullo schermo
				bbIndex += 4;
				sx  = GetInt(bbIndex,bb);       //larghezza
				bbIndex += 4;
				sy   = GetInt(bbIndex,bb);       //altezza
				bbIndex += 4;
				// The four operands are already consumed, so a skipped rectangle keeps the stream
				// aligned.
				if ((sx <= 0) || (sy <= 0))
					break;
				else
					canvas.drawRect(lpx, lpy, lpx + sx, lpy + sy, paint);
				break;
             //  caso  pittura del contorno di un rettangolo
			case 'k' :
				paint.setColor(pencolor);
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(pensize);
				
				lpx  = GetInt(bbIndex,bb);       //posizione x sullo schermo
				bbIndex += 4;
				lpy   = GetInt(bbIndex,bb);       //posizione y sullo schermo
				bbIndex += 4;
				sx  = GetInt(bbIndex,bb);       //larghezza
				bbIndex += 4;
				sy   = GetInt(bbIndex,bb);       //altezza
				bbIndex += 4;
				if ((sx <= 0) || (sy <= 0))
					break;
				else
					canvas.drawRect(lpx, lpy, lpx + sx, lpy + sy, paint);
				break;
			//caso pittura di un rettangolo pieno grigio semitrasparente
			case 'l':
				Paint shadePaint = new Paint();
				shadePaint.setColor(0x407F7F7F);
				shadePaint.setStyle(Style.FILL);
				lpx  = GetInt(bbIndex,bb);       //posizione x sullo schermo
				bbIndex += 4;
				lpy   = GetInt(bbIndex,bb);       //posizione y sullo schermo
				bbIndex += 4;
				sx  = GetInt(bbIndex,bb);       //larghezza
				bbIndex += 4;
				sy   = GetInt(bbIndex,bb);       //altezza
				bbIndex += 4;
				if ((sx <= 0) || (sy <= 0))
					break;
				else
					canvas.drawRect(lpx, lpy, lpx + sx, lpy + sy, shadePaint);
				break;

			case 'm':     //imposta il font indicato per nome
				int lenfont = GetInt(bbIndex,bb);
				
				bbIndex += 4;
				
				// The length counts bytes, decoded with the platform default charset.
				String fontname  = new String(bb, bbIndex, lenfont); //leggi il nome del font
			
				bbIndex += lenfont;
				
				IcoApp.iMain_SetFont(paint,fontname);
		     	break;

			case 'n':     //caso Canvas.TextOut
				c = GetInt(bbIndex,bb);      //colore
				bbIndex += 4;
				// Text position also becomes the current position, so a following 'h' starts from
				// it.
				cx = GetInt(bbIndex,bb);      //posizione x sullo schermo
				bbIndex += 4;
				cy = GetInt(bbIndex,bb);      //posicion y sullo schermo
				
				bbIndex += 4;
				lpx  = GetInt(bbIndex,bb);    // lunghezza della stringa
				bbIndex += 4;
				String s  = new String(bb, bbIndex, lpx); //legge la stringa

				bbIndex += lpx;
				paint.setColor(c);
				canvas.drawText(s, cx, cy, paint);
				break;

			//comando ignorato
			case 'w':
				break;

			//comandi ignorati: legge e scarta quattro valori
			case 'x':
			case 'y':
			case 'z':
				// The four values are read only to advance the index past them.
				c = GetInt(bbIndex,bb);
				bbIndex += 4;
				c = GetInt(bbIndex,bb);
				bbIndex += 4;
				c = GetInt(bbIndex,bb);
				bbIndex += 4;
				c = GetInt(bbIndex,bb);
				bbIndex += 4;
				break;

	     	default:     //caso carattere non conosciuto
		 	break;
			}
 	}
}
	
	//ottiene i parametri del display
	static public void iGdi_GetMetricsInfo() 
	{
		// -1 means not yet read, so each block runs once per process. This block must run before
		// the next one, which divides these sizes by the dpi.
		if (iGdi_DisplayMetrics_widthPixels == -1)
		{
			Display display = IcoApp.iMain_GetActivity().getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics ();
			display.getMetrics(outMetrics);
			iGdi_DisplayMetrics_widthPixels = outMetrics.widthPixels;
			iGdi_DisplayMetrics_heightPixels  = outMetrics.heightPixels;
			
			  
			// On API 14 to 16, the raw size is read through reflection. If that fails, the
			// getMetrics values are kept.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1))
			{
				try {
					iGdi_DisplayMetrics_widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
					iGdi_DisplayMetrics_heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
				} catch (Exception ignored) {
				}
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				try {
					Point realSize = new Point();
				
					// getRealMetrics refills outMetrics, so the xdpi and ydpi read below come from
					// the real metrics on API 17 and later.
					Display.class.getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, outMetrics);
					Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
					iGdi_DisplayMetrics_widthPixels = realSize.x;
					iGdi_DisplayMetrics_heightPixels = realSize.y;
				} catch (Exception ignored) {
				}
			}
			
			iGdi_DisplayMetrics_xdpi = outMetrics.xdpi;
			iGdi_DisplayMetrics_ydpi = outMetrics.ydpi;
		}
			
		
		if (iGdi_DisplayMetrics_densityDpi == -1)
		{
			Display display = IcoApp.iMain_GetActivity().getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics ();
			display.getMetrics(outMetrics);
			iGdi_DisplayMetrics_density  = outMetrics.density;
			iGdi_DisplayMetrics_densityDpi  = outMetrics.densityDpi;
			iGdi_DisplayMetrics_scaledDensity  = outMetrics.scaledDensity;
			
			
            // Screen diagonal in inches: 1080/420 ≈ 2.57 and 1920/420 ≈ 4.57 give about 5.24.
            double Inchesx  = (double)  iGdi_DisplayMetrics_widthPixels / iGdi_DisplayMetrics_xdpi;
			double Inchesy  = (double)  iGdi_DisplayMetrics_heightPixels / iGdi_DisplayMetrics_ydpi;
			iGdi_DisplayMetrics_calcscreeninches =  (float) Math.sqrt(Math.pow(Inchesx, 2) + Math.pow(Inchesy, 2)); 
			iGdi_DisplayMetrics_smallestScreenWidthDp = IcoApp.iMain_GetApplicationContext().getResources().getConfiguration().smallestScreenWidthDp;	
			iGdi_DisplayMetrics_StatusBar = 0;
			
			int resourceId = IcoApp.iMain_GetApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
			// If the system dimension is not found, the status bar height stays 0.
			if (resourceId > 0) 
				iGdi_DisplayMetrics_StatusBar = IcoApp.iMain_GetApplicationContext().getResources().getDimensionPixelSize(resourceId);
 
			// aggiusto solo per density classi (inferiori)
			iGdi_DisplayMetrics_OSDensityClass =  DisplayMetrics.DENSITY_MEDIUM;
			// Rounds densityDpi up to the next class: up to 160 gives 160, 161 to 240 gives 240,
			// 241 to 320 gives 320, and so on. Values above 640 keep 160.
			if (iGdi_DisplayMetrics_densityDpi > DisplayMetrics.DENSITY_LOW) 
			{
				if (iGdi_DisplayMetrics_densityDpi > DisplayMetrics.DENSITY_MEDIUM) 
				{
					if (iGdi_DisplayMetrics_densityDpi <= DisplayMetrics.DENSITY_HIGH) 
						iGdi_DisplayMetrics_OSDensityClass = DisplayMetrics.DENSITY_HIGH;
					else 
					{
						if (iGdi_DisplayMetrics_densityDpi <= DisplayMetrics.DENSITY_XHIGH) 
							iGdi_DisplayMetrics_OSDensityClass = DisplayMetrics.DENSITY_XHIGH;
						else if (iGdi_DisplayMetrics_densityDpi <= DisplayMetrics.DENSITY_XXHIGH) 
							iGdi_DisplayMetrics_OSDensityClass = DisplayMetrics.DENSITY_XXHIGH;
						else if (iGdi_DisplayMetrics_densityDpi <= DisplayMetrics.DENSITY_XXXHIGH) 
							iGdi_DisplayMetrics_OSDensityClass = DisplayMetrics.DENSITY_XXXHIGH;
					}
				}
			}

				
		}
	}
	
	static public int  iGdi_PtToPixelX(int Posx )
	{
		// 72 points per inch: 12 pt at scaledDensity 2 gives 12*160*2/72 = 53.3, truncated to 53.
		// iGdi_GetMetricsInfo must have run first, or scaledDensity is still -1 and the result is
		// negative.
		return iGdi_MetricToPixelX_int_(Posx,72);
	}

	static public int  iGdi_PtToPixelY(int Posy )
	{
		return iGdi_MetricToPixelY_int_(Posy,72);
	}
	
	static public int  iGdi_MetricToPixelX_int_(int Px, double mult) 
	{
    double pixels = Px * 160.0 * iGdi_DisplayMetrics_scaledDensity   / mult; // il 72 rappresenta il numero di punti in un' inch
    return (int)pixels;
	}

	static public int  iGdi_MetricToPixelY_int_(int Py, double mult) 
	{
	  double pixels = Py * 160.0 * iGdi_DisplayMetrics_scaledDensity  / mult; // il 72 rappresenta il numero di punti in un' inch
	  return (int)pixels;
	}
	
	static public int  iGdi_SpToPixelX(int sp) 
	{
		// 14 sp at scaledDensity 3.0 gives 42 pixels. The cast truncates toward zero.
		return  (int) ( sp * iGdi_DisplayMetrics_scaledDensity );
	}
	
	static public int  iGdi_SpToPixelY(int sp) 
	{
		return  (int) ( sp * iGdi_DisplayMetrics_scaledDensity );
	}
	
	public void IcoDelete() 
	{
		m_Paint = null;
	    m_View = null;
	    m_DrawCanvas = null;
	}

	public void Init() 
	{
		// Resets the pen and brush state to a 1-pixel black pen and a black brush.
		m_DrawCanvas = null;
		m_Paint = null;
		m_Px = 0;
	    m_Py = 0;
	    m_PenSize = 1;
	    m_PenColor = Color.BLACK;
	    m_BrushColor = Color.BLACK;
		m_Paint = new Paint();
	}
	public IcoGdi()
	{
		Init();
	}

	
}
