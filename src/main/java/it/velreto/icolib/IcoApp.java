/*
 * Holds the Java side of an app run by a native engine. It loads the library and gives each Java
 * object the engine needs an integer id. It keeps an unbounded queue that views fill through
 * iMain_PostIcoCmd and the engine empties through iMain_GetIcoCmd. Delayed commands wait in a map
 * while a message to the dispatcher comes due, and device and app facts go into a string map the
 * engine reads by key. iMain_SetActivity must run before any call that uses the activity or
 * dispatcher, and iMain_SetPackageDir before iMain_CreateDir, iMain_GetTmpDataDir and
 * iMain_CheckCopyAssets.
 */
package it.velreto.icolib;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Bridge between the C engine and the Java side: object ids and parents, the command queue the
 * engine reads, device facts and the helpers the views call.
 */
public class IcoApp {

	static {
		// Runs once, when the class is first used; the native methods below throw
		// UnsatisfiedLinkError if the library was not loaded.
		System.loadLibrary("icoengine");
	}

	//entry points of the C engine
	public static native void IcoCAppInitializeJNI();
	public static native void IcoCAppInitialize();
	public static native void IcoCAppLoop();
	public static native void IcoCAppDestroy();
	public static native void IcoCAppExit();

	//in-app purchase
	public static boolean USE_STORE = false;
	public static String m_StoreInfoAcquisto = null;
	public static String m_StoreSignatureAcquisto = null;
	public static ServiceConnection m_StoreServiceConn = null;
	public static IInAppBillingService m_StoreService = null;
	public static boolean m_StoreServiceOK = false;

	/**
	 * Set by iMain_IcoCAppInitAndRun; each call replaces the previous thread object.
	 */
	public static IcoAppThread m_IcoThread = null;

	//bitmap condivise dalle FlingView
	public static Bitmap ScreenBitmap1 = null;
	public static Bitmap ScreenBitmap2 = null;
	public static Bitmap ScrollBitmap = null;
	public static final int ScrollBitmapInflate = 4;
	public static int BitmapAge = 0;

	private static IcoActivity m_Activity = null;
	private static Context m_ApplicationContext = null;
	private static File m_PackageDir = null;
	private static File m_TmpDataDir = null;
	private static MessageDispatcher m_IcoHandler = null;
	/**
	 * Volatile because iMain_AddToParent writes it on the caller's thread while other threads read
	 * it through iMain_GetMainFrame.
	 */
	private static volatile IcoMainFrame m_MainFrame = null;

	/**
	 * Ids are handed out by pre-increment, so the first is 1 and 0 is never used, while -1 is what
	 * iMain_GetJID returns for an object never added.
	 */
	private static int m_LastJID = 0;
	private static final HashMap<Integer, Object> m_JavaObjs = new HashMap<Integer, Object>();
	/**
	 * Identity map: the reverse lookup matches the same object reference, not an equal one. Adding
	 * an object twice gives it a new id here, while its old id still maps to it in m_JavaObjs.
	 */
	private static final IdentityHashMap<Object, Integer> m_JavaIds = new IdentityHashMap<Object, Integer>();
	/**
	 * Unbounded, so posting never blocks the poster; the engine takes commands in the order they
	 * were added.
	 */
	private static final LinkedBlockingQueue<IcoMsg> m_IcoCmds = new LinkedBlockingQueue<IcoMsg>();
	/**
	 * Keyed by the two ints that DelayedKey packs into one long.
	 */
	private static final HashMap<Long, IcoMsg> m_DelayedCmds = new HashMap<Long, IcoMsg>();
	/**
	 * Filled by iMain_GetDeviceInfo, iMain_GetAppInfo, iMain_GetDeviceIds and
	 * iMain_GetStandardObjectsInfo, and read through iMain_StringSystemInfo.
	 */
	private static final HashMap<String, String> m_SystemInfo = new HashMap<String, String>();

	public static void iMain_IcoCAppInitAndRun() {
		m_IcoThread = new IcoAppThread();
	}

	//************ oggetti java e id

	public static synchronized int iMain_AddJavaObj(Object obj) {
		// Synchronized with the two lookups below, so the counter and both maps change together.
		m_LastJID++;
		m_JavaObjs.put(m_LastJID, obj);
		m_JavaIds.put(obj, m_LastJID);
		return m_LastJID;
	}

	public static synchronized Object iMain_GetJavaObj(int jid) {
		return m_JavaObjs.get(jid);
	}

	public static synchronized int iMain_GetJID(Object obj) {
		Integer jid = m_JavaIds.get(obj);
		return jid == null ? -1 : jid;
	}

	/**
	 * A registered container takes the view; any other id puts it into the activity's content,
	 * where an IcoMainFrame becomes the main frame. Runs on the UI thread.
	 */
	public static void iMain_AddToParent(final View view, final int parentId) {
		// An id with no registered object, 0 or -1 for instance, sends the view straight into the
		// activity's content below.
		final Object parent = iMain_GetJavaObj(parentId);
		// Set before the UI task runs, so iMain_GetMainFrame returns the new frame as soon as this
		// call returns.
		if ((parent == null) && (view instanceof IcoMainFrame))
			m_MainFrame = (IcoMainFrame) view;
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An IcoMainFrame parent gets the view even if it is attached already, through its
				// own addChildOnce. In every other case a view that already has a parent is left
				// where it is.
				if (parent instanceof IcoMainFrame)
					((IcoMainFrame) parent).addChildOnce(view);
				else if (view.getParent() != null)
					return;
				else if (parent instanceof CommandView)
					((CommandView) parent).addChildView(view);
				else if (parent instanceof CommandView2)
					((CommandView2) parent).addChildView(view);
				else if (parent instanceof GestureView)
					((GestureView) parent).addChildView(view);
				else if (parent instanceof ScrollContainer)
					((ScrollContainer) parent).addChildView(view);
				else if (view instanceof IcoMainFrame)
					m_Activity.setContentView(view);
				else
					m_Activity.addContentView(view, view.getLayoutParams() != null ? view.getLayoutParams()
							: new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
		});
	}

	public static void iMain_RemoveFromParent(final View view, final int parentId) {
		final Object parent = iMain_GetJavaObj(parentId);
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only a main frame parent uses parentId; otherwise the view is detached from
				// whatever ViewGroup holds it now, and a view with no parent is left alone.
				if (parent instanceof IcoMainFrame)
					((IcoMainFrame) parent).removeChildView(view);
				else if (view.getParent() instanceof ViewGroup)
					((ViewGroup) view.getParent()).removeView(view);
			}
		});
	}

	public static IcoMainFrame iMain_GetMainFrame() {
		return m_MainFrame;
	}

	//************ comandi per il motore C

	public static void iMain_PostIcoCmd(IcoMsg msg) {
		// A null message is dropped rather than queued.
		if (msg != null)
			m_IcoCmds.add(msg);
	}

	/**
	 * Next command for the engine; waits a short time and gives null when there is none.
	 */
	public static IcoMsg iMain_GetIcoCmd() {
		try {
			// The wait is bounded at 50 ms, so a caller polling in a loop is never held longer
			// than that by an empty queue.
			return m_IcoCmds.poll(50, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// The interrupt is swallowed: poll has already cleared the thread's interrupt flag,
			// and it is not set again.
			return null;
		}
	}

	public static MessageDispatcher iMain_GetIcoHandler() {
		return m_IcoHandler;
	}

	private static long DelayedKey(int key1, int key2) {
		// key1 fills the high 32 bits and key2 the low 32; the mask stops a negative key2 from
		// sign-extending over key1. Example: key1 1, key2 -1 gives 0x00000001FFFFFFFF, where
		// without the mask the result would be -1 whatever key1 was.
		return ((long) key1 << 32) | (key2 & 0xFFFFFFFFL);
	}

	/**
	 * Posts msg after delay milliseconds; the command is kept under key1 and key2 until then.
	 */
	public static void iMain_PostDelayedCommand(IcoMsg msg, int key1, int key2, int delay) {
		synchronized (m_DelayedCmds) {
			// Stored before the message is sent, so the entry is in place when the delay runs out;
			// a second post with the same keys replaces the stored command.
			m_DelayedCmds.put(DelayedKey(key1, key2), msg);
		}
		// The keys travel as arg1 and arg2, the same pair iMain_GetPostDelayedCommand and
		// iMain_DelPostDelayedCommand take; m_IcoHandler is null until iMain_SetActivity has run.
		Message m = m_IcoHandler.obtainMessage(4, key1, key2);
		m_IcoHandler.sendMessageDelayed(m, delay);
	}

	public static IcoMsg iMain_GetPostDelayedCommand(int key1, int key2) {
		synchronized (m_DelayedCmds) {
			// Gives null for a pair with nothing stored under it.
			return m_DelayedCmds.get(DelayedKey(key1, key2));
		}
	}

	public static void iMain_DelPostDelayedCommand(int key1, int key2) {
		synchronized (m_DelayedCmds) {
			m_DelayedCmds.remove(DelayedKey(key1, key2));
		}
	}

	//************ activity, contesto e dispositivo

	public static void iMain_SetActivity(IcoActivity activity) {
		m_Activity = activity;
		// A new activity starts with no main frame until iMain_AddToParent registers one, and gets
		// a fresh dispatcher created on the calling thread.
		m_MainFrame = null;
		m_IcoHandler = new MessageDispatcher();
	}

	public static IcoActivity iMain_GetActivity() {
		return m_Activity;
	}

	public static void iMain_SetApplicationContext(Context context) {
		m_ApplicationContext = context;
	}

	public static Context iMain_GetApplicationContext() {
		return m_ApplicationContext;
	}

	public static void iMain_SetPackageDir(File dir) {
		m_PackageDir = dir;
	}

	public static void iMain_CreateDir(Context context) {
		// m_PackageDir must have been set by iMain_SetPackageDir; the mkdirs results are ignored,
		// so a directory that could not be made shows up only when files in it are used.
		m_PackageDir.mkdirs();
		m_TmpDataDir = new File(m_PackageDir, "tmp");
		m_TmpDataDir.mkdirs();
	}

	public static String iMain_GetTmpDataDir() {
		// Throws NullPointerException until iMain_CreateDir has run.
		return m_TmpDataDir.getAbsolutePath();
	}

	public static void iMain_GetDeviceInfo() {
		// Every system info key carries the AND. prefix.
		m_SystemInfo.put("AND.DeviceModel", Build.MODEL);
		m_SystemInfo.put("AND.DeviceManufacturer", Build.MANUFACTURER);
		m_SystemInfo.put("AND.OSVersion", Build.VERSION.RELEASE);
	}

	public static void iMain_GetAppInfo() {
		m_SystemInfo.put("AND.AppPackageName", m_ApplicationContext.getPackageName());
		// If the package cannot be found the version keys are never set, and
		// iMain_StringSystemInfo reads them back as empty strings.
		try {
			PackageInfo info = m_ApplicationContext.getPackageManager().getPackageInfo(m_ApplicationContext.getPackageName(), 0);
			// String.valueOf turns a null versionName into the text null rather than leaving the
			// key out.
			m_SystemInfo.put("AND.AppVersionName", String.valueOf(info.versionName));
			m_SystemInfo.put("AND.AppVersionCode", String.valueOf(info.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public static void iMain_GetDeviceIds() {
		// String.valueOf stores the text null if the resolver gives no id.
		m_SystemInfo.put("AND.DeviceId", String.valueOf(Settings.Secure.getString(m_ApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID)));
	}

	/**
	 * Natural heights of a standard edit, spinner and button.
	 */
	public static void iMain_GetStandardObjectsInfo() {
		// Built on the activity, so iMain_SetActivity must have run; the views are only measured,
		// never attached.
		View[] views = { new EditText(m_Activity), new Spinner(m_Activity), new Button(m_Activity) };
		String[] keys = { "AND.EditHeight", "AND.SpinnerHeight", "AND.ButtonHeight" };
		for (int i = 0; i < views.length; i++) {
			// measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0, so each view reports the
			// height it wants on its own.
			views[i].measure(0, 0);
			m_SystemInfo.put(keys[i], String.valueOf(views[i].getMeasuredHeight()));
		}
	}

	public static String iMain_StringSystemInfo(String key) {
		String value = m_SystemInfo.get(key);
		return value == null ? "" : value;
	}

	/**
	 * Copies the app's assets into the package dir, each only when it is not there yet.
	 */
	public static void iMain_CheckCopyAssets() {
		String[] names;
		try {
			// Lists only the top level of the assets; files inside asset folders are not reached.
			names = m_ApplicationContext.getAssets().list("");
		} catch (IOException e) {
			return;
		}
		for (String name : names) {
			File dst = new File(m_PackageDir, name);
			// An asset that changed after its first copy is therefore not copied again.
			if (dst.exists())
				continue;
			try {
				InputStream in = m_ApplicationContext.getAssets().open(name);
				OutputStream out = new FileOutputStream(dst);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				out.close();
				in.close();
			} catch (IOException e) {
				// A failed copy removes the partial file, so a later call tries that asset again.
				dst.delete();
			}
		}
	}

	public static void iMain_KeyboardHide(View view) {
		InputMethodManager imm = (InputMethodManager) m_ApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached to a window, since the token comes from it.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void iMain_ClientToScreen(View view, int[] pos) {
		int[] location = new int[2];
		// pos comes in relative to the view and is offset in place by the view's screen position.
		// Example: pos {5, 5} on a view at (100, 200) becomes {105, 205}.
		view.getLocationOnScreen(location);
		pos[0] += location[0];
		pos[1] += location[1];
	}

	public static void iMain_ExitApp(int code) {
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// finish must run on the UI thread, so it is posted there and this call returns at
				// once.
				m_Activity.finish();
			}
		});
	}

	//************ funzioni di servizio

	/**
	 * Reads KEY from a string of KEY=VALUE entries separated by ';'. The key matches whole.
	 */
	public static String iMain_ParseStringGetString(String params, String key, String def) {
		if (params == null)
			return def;
		// The first matching entry wins. An entry without '=' is skipped, and the value runs from
		// the first '=' to the next ';', so values can hold '=' but never ';'. Example: in
		// B0=ANNULLA;B0.BITMAP=x, key B0 gives ANNULLA and key B0.BITMAP gives x.
		for (String entry : params.split(";")) {
			int eq = entry.indexOf('=');
			if (eq >= 0 && entry.substring(0, eq).equals(key))
				return entry.substring(eq + 1);
		}
		return def;
	}

	public static int iMain_ParseStringGetInt(String params, String key, int def) {
		// A missing key, an empty value or text that is not a decimal int all give def.
		String value = iMain_ParseStringGetString(params, key, null);
		if (value == null)
			return def;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Moves red, green and blue the fraction f of the way to 255; alpha is kept.
	 */
	public static int iMain_ColorLighten(int color, double f) {
		int result = color & 0xFF000000;
		for (int shift = 0; shift <= 16; shift += 8) {
			int c = (color >> shift) & 0xFF;
			// The cast truncates. Example: black with f 0.5 gives 0 + 255 * 0.5 = 127.5, so 127
			// (0x7F) per channel and 0xFF7F7F7F, while white stays white for any f. For f from 0
			// to 1 each channel stays within 0..255.
			result |= ((int) (c + (255 - c) * f)) << shift;
		}
		return result;
	}

	/**
	 * Loads the typeface from a file path, else from an asset of that name, and applies it to the
	 * target. A name that gives no typeface changes nothing.
	 */
	public static void iMain_SetFont(Object target, String name) {
		Typeface tf = null;
		try {
			// A name that is an existing file wins over an asset of the same name.
			if (new File(name).isFile())
				tf = Typeface.createFromFile(name);
			else
				tf = Typeface.createFromAsset(m_ApplicationContext.getAssets(), name);
		} catch (RuntimeException e) {
		}
		// createFromAsset throws RuntimeException for an asset it cannot find; that case lands
		// here with tf still null.
		if (tf == null)
			return;
		// Targets of any other type are ignored.
		if (target instanceof Paint)
			((Paint) target).setTypeface(tf);
		else if (target instanceof HorizontalScroller)
			((HorizontalScroller) target).applyTypeface(tf);
		else if (target instanceof IcoEdit)
			((IcoEdit) target).applyTypeface(tf);
		else if (target instanceof LabelView)
			((LabelView) target).setFace(tf);
		else if (target instanceof IcoSpinner)
			((IcoSpinner) target).setTypeface(tf);
	}

	public static IcoBitmap iMain_CreateBitmapFromFile(String path) {
		IcoBitmap bitmap = new IcoBitmap();
		bitmap.ReadFromFile(path);
		// Gives null when the file yielded no bitmap, so callers never get an IcoBitmap without
		// one.
		return bitmap.GetBitmap() == null ? null : bitmap;
	}

	public static String iMain_NormalizzaFileName(String path) {
		// Backslashes become slashes first, then runs of slashes collapse to one: a\b//c becomes
		// a/b/c.
		return path.replace('\\', '/').replaceAll("/+", "/");
	}

	/**
	 * One KEY=VALUE; entry per member, the form iMain_ParseStringGetString reads.
	 */
	public static String iMain_Json2String(JSONObject jo) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Keys come in JSONObject's iteration order and values in their toString form, a JSON
			// null as the text null. A value holding ';', or a key holding '=', does not read back
			// as the same entry.
			sb.append(key).append('=').append(jo.opt(key)).append(';');
		}
		return sb.toString();
	}
}
