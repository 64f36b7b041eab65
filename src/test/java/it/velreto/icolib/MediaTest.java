/*
 * Covers IcoWebView, IcoBitmap and IcoSnd. The web view test loads HTML and feeds link clicks
 * through the view's WebViewClient. An http link opens an external viewer, a file link starts
 * nothing, and an mp3 link plays through IcoSnd instead. The bitmap test loads from a byte buffer,
 * a file, a named resource and a bare size. The sound test writes a buffer to a temporary .ogg
 * file, plays it on the shadow media player and checks the file is gone once playback ends.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebResourceRequest;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Builds a minimal main-frame GET request with a user gesture and asks the view's client
     * whether to override loading it.
     */
    static void click(IcoWebView web, String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    /**
     * Polls for up to 2 s, idling the main looper each time, because IsPlaying stays null until
     * the player has started.
     */
    static void waitPlaying() throws InterruptedException {
        for (int i = 0; i < 200 && IcoSnd.IsPlaying() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void webViewLoadsHtmlAndHandsLinksOn() throws Exception {
        TestApp app = TestApp.shown();
        IcoWebView web = new IcoWebView(app.activity, 0, IcoApp.iMain_GetMainFrame().GetJID(), 0, 0, 200, 200, "");
        String html = "<a href='http://example.com/#top'>100%</a>";
        // The HTML is sent base64-encoded, so characters such as % and # reach the view unchanged.
        web.loadHtml(html);
        assertEquals("base64", shadowOf(web).getLastLoadData().encoding);
        assertEquals(html, new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT)));

        click(web, "http://example.com/page");
        Intent browse = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://example.com/page", browse.getDataString());
        // A file URL starts no activity.
        click(web, "file:///etc/passwd");
        assertNull(shadowOf(app.activity).getNextStartedActivity());

        String mp3 = "http://example.com/song.mp3";
        // The shadow player needs media info, here 1000 ms long, for the URL before it can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.activity, Uri.parse(mp3)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Clears any sound left playing by earlier code so that waitPlaying waits for this one.
        IcoSnd.SetIsPlaying(null);
        click(web, mp3);
        waitPlaying();
        assertNotNull(IcoSnd.IsPlaying());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void bitmapsFromBufferFileResourceAndSize() throws Exception {
        TestApp.shown();
        byte[] png = Files.readAllBytes(new File(ButtonsTest.PNG).toPath());
        // The returned array holds the id in [0], width and height in [1] and [2], and 96 in [6]
        // for this image; the id resolves to the bitmap through iMain_GetJavaObj.
        int[] info = IcoBitmap.CreateFromBuffer(ByteBuffer.wrap(png));
        assertEquals(24, info[1]);
        assertEquals(24, info[2]);
        assertEquals(96, info[6]);
        assertEquals(24, ((IcoBitmap) IcoApp.iMain_GetJavaObj(info[0])).GetBitmap().getHeight());
        // Data that is not an image gives -1 as the id.
        assertEquals(-1, IcoBitmap.CreateFromBuffer(ByteBuffer.wrap("not an image".getBytes()))[0]);

        IcoBitmap file = new IcoBitmap();
        file.ReadFromFile(ButtonsTest.PNG);
        assertEquals(24, file.GetBitmap().getWidth());

        IcoBitmap res = new IcoBitmap();
        // ReadFromResource fills the same array, with the object's own id in [0]; an unknown
        // resource gives -1 and 0.
        res.ReadFromResource("it.velreto.icolib:drawable/abc_btn_check_to_on_mtrl_000", info);
        assertEquals(res.GetJID(), info[0]);
        assertTrue(info[1] > 0);
        res.ReadFromResource("it.velreto.icolib:drawable/none", info);
        assertEquals(-1, info[0]);
        assertEquals(0, info[1]);

        IcoBitmap blank = new IcoBitmap();
        blank.SetWidth(7);
        blank.SetHeight(0);
        // A zero height creates no bitmap.
        blank.CreateBitmap();
        assertNull(blank.GetBitmap());
        blank.SetHeight(5);
        blank.CreateBitmap();
        assertEquals(5, blank.GetBitmap().getHeight());
    }

    @Test
    public void soundFromBufferPlaysAndItsFileIsDeleted() throws Exception {
        TestApp.shown();
        IcoSnd snd = new IcoSnd();
        // An id with no sound behind it returns 0. A valid id returns -1 and writes only the 3
        // bytes given as the length.
        assertEquals(0, IcoSnd.ReadFromBuffer(-9, 3, ByteBuffer.wrap(new byte[3])));
        assertEquals(-1, IcoSnd.ReadFromBuffer(snd.GetJID(), 3, ByteBuffer.wrap(new byte[] {1, 2, 3, 4})));
        File tmp = new File(IcoApp.iMain_GetTmpDataDir(), snd.GetJID() + ".ogg");
        // The buffer lands in a temporary file named after the sound's id.
        assertEquals(3, tmp.length());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tmp.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));

        IcoSnd.SetIsPlaying(null);
        // Play returns -1 when playback starts.
        assertEquals(-1, snd.Play());
        waitPlaying();
        assertNotNull(IcoSnd.IsPlaying());
        // Running the looper past the 500 ms duration ends playback, clears the playing sound and
        // deletes the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(IcoSnd.IsPlaying());
        assertFalse(tmp.exists());

        IcoSnd fromFile = new IcoSnd();
        // ReadFromFile returns -1 for an existing file, even an image, and 0 for a missing one.
        assertEquals(-1, fromFile.ReadFromFile(ButtonsTest.PNG));
        assertEquals(0, fromFile.ReadFromFile("/no/such.ogg"));
    }
}
