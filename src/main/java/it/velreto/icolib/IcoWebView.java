/*
 * Embeds a web view that registers with IcoApp, positions itself through RelativeLayout margins
 * and displays HTML supplied as a string. Every navigation is intercepted, so the page itself
 * never changes. Links are handed to openUrl, which accepts only http and https: an .mp3 address
 * is played with SoundPlayer, and any other address is opened through an ACTION_VIEW intent.
 */
package it.velreto.icolib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.nio.charset.Charset;

public class IcoWebView extends WebView {
    public IcoWebView(Context context, int type, int parentId, int x, int y, int width, int height, String args) {
        super(context);
        init(context, type, parentId, x, y, width, height, args);
    }

    public int getViewId() {
        return viewData.id;
    }

    /**
     * The request-based shouldOverrideUrlLoading exists from Android N, so the client overrides
     * that variant there and the string variant below it. Both return true, which stops the
     * WebView from loading the link itself.
     */
    private WebViewClient getClient() {
        WebViewClient client;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            client = new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    if (url.equals("http://..."))  {
                    }
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                {
                    IcoWebView iView = (IcoWebView) view;
                    iView.openUrl(request.getUrl().toString());
                    return true;
                }
            };
        else
            client = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.equals("http://..."))  {
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                IcoWebView iView = (IcoWebView) view;
                iView.openUrl(url);
                return true;
            }
        };
        return client;
    }

    /**
     * Unlike FlingView, this view is visible as soon as it is created. It also gets a transparent
     * background, and caching is disabled so loaded content is not reused.
     */
    public void init(
            Context context, int type, int parentId, int x, int y, int width, int height, String args) {
        viewData = new ViewData();
        viewData.type = type;
        viewData.id = IcoApp.iMain_AddJavaObj(this);
        viewData.parentId = parentId;
        viewData.parentRef = viewData.parentId;
        viewData.setTag(toString());
        viewData.setParams(args);

        IcoApp.iMain_AddToParent(this, viewData.parentId);
        setLayoutSize(width, height);
        setPosition(x, y);
        setVisibleFlag(-1);

        setBackgroundColor(Color.TRANSPARENT);
        setAlpha(1);

        WebSettings webSettings = this.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setWebViewClient(getClient());
    }

    /**
     * Base64 encoding of the UTF-8 bytes keeps characters such as # and % in the markup from being
     * read as URL syntax by loadData. The url field ends up holding the markup itself.
     */
    public void loadHtml(String html) {
        url = html;
        loadData(Base64.encodeToString(url.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
    }

    public void setLayoutSize(int width, int height) {
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp == null) lp = new RelativeLayout.LayoutParams(0, 0);
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    public void setPosition(int x, int y) {
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp == null) lp = new RelativeLayout.LayoutParams(0, 0);
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
    }

    public void setVisibleFlag(int flag) {
        setVisibility(flag == -1 ? VISIBLE : INVISIBLE);
    }

    /**
     * The scheme check is case-insensitive, but the .mp3 check is on the original string, so a
     * link ending in .MP3 opens through the intent instead of playing. Any other scheme is ignored
     * silently.
     */
    @SuppressLint("DefaultLocale")
    public void openUrl(String path) {
        String lowerCasePath = path.toLowerCase();
        if (!(lowerCasePath.startsWith("http://") || lowerCasePath.startsWith("https://")))
            return;
        if (path.endsWith(".mp3")) {
            SoundPlayer soundPlayer = new SoundPlayer(path, 2, false);
            soundPlayer.start();
            return;
        }
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent != null)
            IcoApp.iMain_GetApplicationContext().startActivity(intent);
    }

    /**
     * destroy() ends the WebView, so the object must not be used after this call.
     */
    public void release() {
        if (viewData != null) {
            viewData.clear();
            viewData = null;
        }
        destroy();
    }

    protected ViewData viewData = null;

    protected String url = null;
}
