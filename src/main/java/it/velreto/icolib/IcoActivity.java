/*
 * Hosts the Ico runtime on Android. The activity fills shared state on IcoApp and IcoGdi at
 * creation and starts the runtime and its thread on a fresh start. After that it mostly turns
 * platform events into IcoMsg commands posted through IcoApp.iMain_PostIcoCmd. Speech results and
 * purchase results come back in onActivityResult, keyed by request codes 1000 and 1001. When
 * IcoApp.USE_STORE is set, the billing service is bound in onStart and unbound in onStop. The
 * restarted flag, set in onRestart and cleared at the end of onStart, keeps a returning activity
 * from initialising the runtime again.
 */
package it.velreto.icolib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IcoActivity extends AppCompatActivity {

	/**
	 * Static so the view is still known when the recognizer's result arrives;
	 * DisplaySpeechRecognizer sets it and onActivityResult clears it whatever the result code.
	 */
	private static View speechTarget = null;
	private ViewData baseWin;
	private boolean restarted = false;
	private boolean startCmdPending = true;

	/**
	 * Display the speech recognition UI that allows users to speak
	 * 
	 * @param target
	 *            view that receives the first recognized string
	 */
	public void DisplaySpeechRecognizer(View target) {
		// Create an intent that can start the Speech Recognizer activity
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		// The result comes back later in onActivityResult under request code 1000, which must
		// match the code passed to startActivityForResult below.
		speechTarget = target;
		// Given an hint to the recognizer about what the user is going to say
		// There are two form of language model available
		// 1.LANGUAGE_MODEL_WEB_SEARCH : For short phrases
		// 2.LANGUAGE_MODEL_FREE_FORM : If not sure about the words or phrases
		// and its domain.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Start the activity, the intent will be populated with the speech text
		startActivityForResult(intent, 1000);
	}

	@Override
	public void onAttachFragment(Fragment argFragment) {

		super.onAttachFragment(argFragment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000: { // Speech to text
			if (resultCode == RESULT_OK) {
				// If found text return by speech then move it to given editText
				List<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first recognized string is used, and it reaches the view only when the
				// target is an IcoEdit.
				if (thingsYouSaid.get(0) != null) {
					if (speechTarget instanceof IcoEdit)
						((IcoEdit) speechTarget).setContent(thingsYouSaid.get(0));
				}
				// Posted for any target once the result is OK, even when no text was applied,
				// carrying the target's JID.
				IcoApp.iMain_PostIcoCmd(new IcoMsg(18, IcoApp.iMain_GetJID(speechTarget)));
			}
			speechTarget = null;
			break;
		}
		case 1001: { // In-app purchase result
			// Purchase results are ignored unless the store is enabled, which onCreate always
			// does.
			if (!IcoApp.USE_STORE)
				break;
			IcoMsg m_Msg;
			if (resultCode == RESULT_OK) {
				int ResultFailure = 0;
				// RESPONSE_CODE defaults to 0 when the extra is absent.
				ResultFailure = data.getIntExtra("RESPONSE_CODE", ResultFailure);
				// Purchase data and its signature are kept on IcoApp so the runtime can read them
				// after it receives the message.
				IcoApp.m_StoreInfoAcquisto = data.getStringExtra("INAPP_PURCHASE_DATA");
				IcoApp.m_StoreSignatureAcquisto = data.getStringExtra("INAPP_DATA_SIGNATURE");
				// Without purchase data the message carries 0 together with the response code.
				if (IcoApp.m_StoreInfoAcquisto == null)
					m_Msg = new IcoMsg(110, IcoApp.iMain_GetMainFrame().GetJID(), 0, ResultFailure);
				else {
					try {
						JSONObject jo = new JSONObject(IcoApp.m_StoreInfoAcquisto);
						// Replaces the raw JSON with the form made by iMain_Json2String; if
						// parsing fails, the raw string stays in place.
						IcoApp.m_StoreInfoAcquisto = IcoApp.iMain_Json2String(jo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					finally {
						// Sits in finally, so the -1 message is posted whether or not the JSON
						// parsed; the return after it skips the post below.
						IcoApp.iMain_PostIcoCmd(new IcoMsg(110, IcoApp.iMain_GetMainFrame().GetJID(), -1, ResultFailure));
					}
					return;
				}
				IcoApp.iMain_PostIcoCmd(m_Msg);
				return;
			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled flow reports 0 with the response code, as the missing-data case
				// does; other result codes post nothing.
				int ResultFailure = 0;
				ResultFailure = data.getIntExtra("RESPONSE_CODE", 0);
				m_Msg = new IcoMsg(110, IcoApp.iMain_GetMainFrame().GetJID(), 0, ResultFailure);
				IcoApp.iMain_PostIcoCmd(m_Msg);
				return;
			}
		}
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {

		// super is not called, so the back key never closes the activity by itself; the runtime
		// handles the message posted to the main frame.
		IcoApp.iMain_PostIcoCmd(new IcoMsg(11, IcoApp.iMain_GetMainFrame().GetJID()));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (IcoApp.iMain_GetMainFrame() == null)
			return;
		// The sizes from before the change are kept for comparison, because the new sizes are only
		// known after a later layout pass.
		final int oldWidth = IcoApp.iMain_GetMainFrame().getWidth();
		final int oldHeight = IcoApp.iMain_GetMainFrame().getHeight();

		IcoApp.iMain_KeyboardHide(IcoApp.iMain_GetMainFrame());
		IcoApp.iMain_GetMainFrame().getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int width = IcoApp.iMain_GetMainFrame().getWidth();
				int height = IcoApp.iMain_GetMainFrame().getHeight();
				// Any layout where either dimension is unchanged is skipped, and the listener
				// stays registered. Rotating from 1080x1920 to 1920x1080 passes this check, while
				// a layout that only changes height does not.
				if ((width == oldWidth) || (height == oldHeight))
					return;
				// The listener removes itself once it fires, so later layouts don't post again.
				IcoApp.iMain_GetMainFrame().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// widthPixels is reset to -1 just before the metrics are read again.
				IcoGdi.iGdi_DisplayMetrics_widthPixels = -1;
				IcoGdi.iGdi_GetMetricsInfo();
				IcoApp.iMain_PostIcoCmd(new IcoMsg(12, IcoApp.iMain_GetMainFrame().GetJID()));
			}

		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The store is enabled on every creation; onActivityResult, onStart and onStop then check
		// this flag.
		IcoApp.USE_STORE = true;
		baseWin = new ViewData();
		baseWin.setTag(this.toString());
		IcoApp.iMain_SetActivity(this);
		IcoApp.iMain_SetApplicationContext(this);
		IcoApp.iMain_SetPackageDir(this.getFilesDir());
		DisplayMetrics metrics = IcoApp.iMain_GetApplicationContext().getResources().getDisplayMetrics();
		// The bitmaps are square, with the longer screen side plus ScrollBitmapInflate on each
		// side, so they cover both orientations. A 1080x1920 screen with an inflate of 100 gives
		// 2120x2120, about 18 MB each at four bytes per pixel.
		int maxScreen = metrics.widthPixels < metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
		maxScreen += IcoApp.ScrollBitmapInflate * 2;
		IcoApp.ScreenBitmap1 = Bitmap.createBitmap(maxScreen, maxScreen, Config.ARGB_8888);
		IcoApp.ScreenBitmap2 = Bitmap.createBitmap(maxScreen, maxScreen, Config.ARGB_8888);
		IcoApp.ScrollBitmap = Bitmap.createBitmap(maxScreen, maxScreen, Config.ARGB_8888);
		IcoApp.BitmapAge = 0;
		IcoApp.iMain_CreateDir(this);
		IcoApp.iMain_GetDeviceInfo();
		IcoApp.iMain_GetAppInfo();
		IcoApp.iMain_GetDeviceIds();
		IcoGdi.iGdi_GetMetricsInfo();

		IcoApp.iMain_CheckCopyAssets();
		IcoApp.iMain_GetStandardObjectsInfo();

		// Read by onStart to decide whether to post the start command.
		startCmdPending = true;
		// Screens whose smallest side is under 600dp are locked to portrait; larger ones keep any
		// orientation.
		if (IcoGdi.iGdi_DisplayMetrics_smallestScreenWidthDp < 600)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Tells the runtime the app is exiting.
		IcoApp.IcoCAppExit();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume messages are posted only once a main frame exists, because it supplies
		// the target JID.
		if (IcoApp.iMain_GetMainFrame() != null)
			IcoApp.iMain_PostIcoCmd(new IcoMsg(120, IcoApp.iMain_GetMainFrame().GetJID()));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Makes the next onStart skip initialisation, since the activity is coming back rather
		// than starting fresh.
		restarted = true;

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IcoApp.iMain_GetMainFrame() != null)
			IcoApp.iMain_PostIcoCmd(new IcoMsg(121, IcoApp.iMain_GetMainFrame().GetJID()));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (IcoApp.USE_STORE) {
			// The connection keeps IcoApp.m_StoreService in step with the binding: it is set to
			// the billing interface on connect and cleared on disconnect.
			IcoApp.m_StoreServiceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					IcoApp.m_StoreService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					IcoApp.m_StoreService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);

				}
			};
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			// m_StoreServiceOK records whether bindService accepted the request; the service
			// itself arrives later in onServiceConnected.
			IcoApp.m_StoreServiceOK = bindService(serviceIntent, IcoApp.m_StoreServiceConn, Context.BIND_AUTO_CREATE);
		}
		// Only a fresh start initialises the runtime, starts its thread and posts the start
		// command.
		if ((!restarted)) {
			IcoApp.iMain_IcoCAppInitAndRun();
			IcoApp.m_IcoThread.startThread();
			if (this.startCmdPending)
				IcoApp.iMain_PostIcoCmd(new IcoMsg(2));
		}
		// Cleared so the flag applies to a single onStart.
		restarted = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinds only while the service is connected, as tracked by m_StoreService.
		if (IcoApp.USE_STORE)
			if (IcoApp.m_StoreService != null) {
				unbindService(IcoApp.m_StoreServiceConn);
			}
	}

}
