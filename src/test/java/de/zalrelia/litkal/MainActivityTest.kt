/*
 * Drives the main activity the way the launcher would, then checks the bridge between its WebView
 * page and the native side. JUnit builds a new instance for each test method, so every field is
 * rebuilt and each test starts from a freshly set-up activity. The object registered under the
 * name tk is called directly, as the page script would call it. Results are read back through
 * Robolectric shadows: the last loaded URL, the next started intent and the latest toast.
 */
package de.zalrelia.litkal

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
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
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The !! makes construction fail at once if the manifest has no launcher entry for this
     * package.
     */
    private val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    /**
     * setup() runs the activity through create, start and resume, so the page has already been
     * loaded before any test body runs.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    private val webView: WebView = activity.findViewById(R.id.webmain)
    /**
     * Fetches the object that the activity added as a JavaScript interface under tk, so tests can
     * call its methods as the page does.
     */
    private val tk = shadowOf(webView).getJavascriptInterface("tk") as MainActivity.WebAppInterface
    private val menu = activity.findViewById<Toolbar>(R.id.mainToolbar).menu

    private fun lastUrl() = shadowOf(webView).lastLoadedUrl
    /**
     * Each call takes the intent it returns off the queue of started activities, so a second call
     * yields the next intent.
     */
    private fun started() = shadowOf(activity).nextStartedActivity
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun launcherStartsMainPageWithInterface() {
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        assertEquals("LitKal", activity.supportActionBar!!.title)
        assertEquals("file:///android_asset/eumain.html", lastUrl())
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertFalse(webView.settings.supportZoom())
        assertTrue(webView.settings.userAgentString.endsWith(" (LitKal/2.4.1, AndAPI/35)"))
    }

    @Test
    fun mainPageOffersEveryCall() {
        // The page is read from the app's assets, the same file the WebView loads.
        val page = activity.assets.open("eumain.html").bufferedReader().readText()
        // getMethods also lists inherited public methods, but only those marked
        // @JavascriptInterface are checked. Each must appear in the page as a call like tk.name(,
        // and the method name is the failure message.
        MainActivity.WebAppInterface::class.java.methods
            .filter { it.isAnnotationPresent(JavascriptInterface::class.java) }
            .forEach { assertTrue(it.name, page.contains("tk.${it.name}(")) }
        // The activity calls these two page functions through javascript: URLs, as the menu and
        // back tests below observe.
        assertTrue(page.contains("function menu(title, ltest)"))
        assertTrue(page.contains("function backbuttonpressed(ltest)"))
    }

    @Test
    fun menuNeedsWorkingPageAndCloseSaysGoodbye() {
        // webviewworks lives in the companion object and outlives any one activity, so it is set
        // here explicitly. While it is false, a menu item only shows the restart toast.
        MainActivity.webviewworks = false
        menu.performIdentifierAction(R.id.info, 0)
        assertEquals("Fehler in WebView. Bitte das Gerät neu starten!", toast())
        tk.setwebviewworks()
        menu.performIdentifierAction(R.id.info, 0)
        // Once the flag is set, the info item is passed to the page as a javascript: call of menu
        // with the item title.
        assertTrue(lastUrl().startsWith("javascript:menu('Info',"))
        menu.performIdentifierAction(R.id.close, 0)
        assertEquals("Auf Wiedersehen!", toast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesOpenDialogOnceThenTheApp() {
        tk.setwebviewworks()
        // With the modal flag set, the back press is handed to the page's backbuttonpressed and
        // the activity stays open.
        tk.setmodaldialogopen()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(lastUrl().startsWith("javascript:backbuttonpressed("))
        assertFalse(activity.isFinishing)
        tk.setmodaldialogopen()
        // Opening and then closing the dialog clears the flag, so the next back press ends the app
        // with the goodbye toast.
        tk.setmodaldialogclose()
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("Auf Wiedersehen!", toast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun toastsShortAndLong() {
        tk.showToast("kurz")
        // Only the duration is checked for the short toast; the long toast below also has its text
        // checked.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        tk.showToastLong("lang")
        assertEquals("lang", toast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun openWwwStartsWwwActivity() {
        // The zoom arrives as a string and is forwarded unchanged as the tzoom extra.
        tk.openWww("https://schott.erzabtei-beuron.de/", "120")
        val intent = started()
        assertEquals(WwwActivity::class.java.name, intent.component!!.className)
        assertEquals("https://schott.erzabtei-beuron.de/", intent.getStringExtra("url"))
        assertEquals("120", intent.getStringExtra("tzoom"))
    }

    @Test
    fun openBrowserViewsUrl() {
        tk.openBrowser("https://example.org/")
        val intent = started()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/", intent.dataString)
    }

    @Test
    fun openPdfOffersChooser() {
        tk.openPdf("https://example.org/a.pdf")
        val chooser = started()
        // openPdf starts a chooser rather than the viewer itself; the wrapped view intent is read
        // back from EXTRA_INTENT.
        assertEquals("View PDF", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The untyped getParcelableExtra is deprecated on newer APIs, but it works on every level.
        @Suppress("DEPRECATION")
        assertEquals("https://example.org/a.pdf", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
    }

    @Test
    fun event2kalWithEndOrAllDay() {
        // Begin 1000 and end 2000 differ, so a timed event is inserted with both time extras.
        tk.event2kal("Christmette", 1000L, 2000L, "Messe")
        assertEquals("Eintrag des Termins Christmette", toast())
        val timed = started()
        assertEquals(CalendarContract.Events.CONTENT_URI, timed.data)
        assertEquals("Christmette", timed.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals(1000L, timed.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(2000L, timed.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        // Begin and end are both 1000, and that equality is what marks the second event as
        // all-day.
        tk.event2kal("Advent", 1000L, 1000L, "")
        assertTrue(started().getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false))
    }

    @Test
    fun copyTextToClipboard() {
        tk.copyTextToClipboard("Gloria")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("Gloria", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun askReviewWithoutPlayStoreShowsErrorToast() {
        tk.askReview()
        // The error toast comes from work queued on the main looper, so the looper must be idled
        // before the toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Da ist etwas schiefgelaufen. Sorry!", toast())
    }
}
