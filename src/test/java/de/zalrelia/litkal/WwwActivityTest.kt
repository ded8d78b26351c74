/*
 * Starts the in-app browser activity with url and tzoom extras and checks how it sets up its
 * WebView and filters links. Each call to start builds a separate activity through create to
 * resume, so one test may hold several of them. Links are probed by calling the installed
 * WebViewClient's shouldOverrideUrlLoading directly. A true result means the activity dealt with
 * the link itself; false lets the WebView load it.
 */
package de.zalrelia.litkal

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WwwActivityTest {
    private val schott = "https://schott.erzabtei-beuron.de/index.php"

    /**
     * Null or empty values are put into the intent as they are, which is how the no-URL case is
     * reached.
     */
    private fun start(url: String?, tzoom: String? = null): WwwActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WwwActivity::class.java)
            .putExtra("url", url).putExtra("tzoom", tzoom)
        return Robolectric.buildActivity(WwwActivity::class.java, intent).setup().get()
    }

    private fun WwwActivity.webView(): WebView = findViewById(R.id.webwww)
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun loadsUrlWithTextZoomAndJavaScriptForSchott() {
        val webView = start(schott, "150").webView()
        assertEquals(schott, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        // The tzoom string "150" becomes a text zoom of 150 percent.
        assertEquals(150, webView.settings.textZoom)
        assertTrue(webView.settings.userAgentString.endsWith(" Android LitKal/2.4.1 (Android API 35)"))
    }

    @Test
    fun withoutUrlLoadsFeedbackWithoutJavaScript() {
        // An empty url makes the activity load the feedback page instead, with JavaScript left
        // off.
        val webView = start("").webView()
        assertEquals("https://www.liturgy-app.example/lk/appfeedback.php?fbcontent=webview%20without%20content",
            shadowOf(webView).lastLoadedUrl)
        assertFalse(webView.settings.javaScriptEnabled)
        // JavaScript is switched on only for some hosts; this second host keeps it off.
        assertFalse(start("https://server2.donbosco.de/").webView().settings.javaScriptEnabled)
    }

    @Test
    @Suppress("DEPRECATION")
    fun linkFilter() {
        val www = start(schott)
        val webView = www.webView()
        val client = shadowOf(webView).webViewClient
        // The upper-case .PDF suffix is still caught, so the match ignores case; the link opens a
        // chooser instead of loading.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/Messe.PDF"))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(www).nextStartedActivity.action)
        // Links to this host load inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://server2.donbosco.de/x"))
        // Plain http links are refused with a toast. Other https hosts are also refused, with a
        // hint to use the external browser.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.org/"))
        assertEquals("Unverschlüsselte Adressen können nicht aufgerufen werden.", toast())
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/"))
        assertEquals("Bitte Seite im Browser öffnen (Button oben rechts)", toast())
    }

    @Test
    fun openexternNeedsBrowser() {
        val www = start(schott)
        val menu = www.findViewById<Toolbar>(R.id.wwwToolbar).menu
        // When no activity resolves a view intent for the URL, openextern only shows a toast.
        menu.performIdentifierAction(R.id.openextern, 0)
        assertEquals("Browser nicht gefunden.", toast())
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // Registering one resolver for exactly this view intent lets the same menu item start it
        // with the current URL.
        shadowOf(www.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(schott)), browser)
        menu.performIdentifierAction(R.id.openextern, 0)
        assertEquals(schott, shadowOf(www).nextStartedActivity.dataString)
    }

    @Test
    fun closeAndBackFinish() {
        val closed = start(schott)
        // The close item finishes the activity.
        closed.findViewById<Toolbar>(R.id.wwwToolbar).menu.performIdentifierAction(R.id.close, 0)
        assertTrue(closed.isFinishing)
        val back = start(schott)
        // Back finishes the activity as well.
        back.onBackPressedDispatcher.onBackPressed()
        assertTrue(back.isFinishing)
    }
}
