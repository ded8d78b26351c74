/*
 * Hosts a bundled HTML page in a WebView and bridges it to native features through
 * WebAppInterface, which page scripts reach under the name "tk". The page uses that bridge to show
 * toasts, open links in WwwActivity or outside the app, add calendar events, copy text and request
 * an in-app review. It also sets the two companion flags, which the back handler and the options
 * menu read. A back press or menu command goes to the page's JavaScript functions
 * backbuttonpressed or menu only while these flags say the page can take it. Otherwise the app
 * closes.
 */
package de.zalrelia.litkal

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.view.Menu
import android.view.MenuItem
import android.webkit.JavascriptInterface
import android.webkit.WebSettings.LOAD_NO_CACHE
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowCompat

import com.google.android.play.core.review.ReviewManagerFactory

import kotlin.system.exitProcess

class MainActivity : AppCompatActivity() {
    private lateinit var myWebView: WebView
    companion object {
        const val myVer = "2.4.1"
        /**
         * Set and cleared only by the page through setmodaldialogopen and setmodaldialogclose, and
         * also cleared by the back handler. Because it lives in the companion, every instance
         * shares it.
         */
        var modaldialogopen = false
        /**
         * Set by the page through setwebviewworks and never reset in this code. While it is false,
         * closing falls back to exitProcess and menu commands are not sent to the page.
         */
        var webviewworks = false
        /**
         * Read once when the companion is initialised. Both activities add it to their user-agent
         * strings.
         */
        val andVer = Build.VERSION.SDK_INT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets the window draw behind the system bars. It is set before super.onCreate so the
        // decor starts out that way.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = findViewById(R.id.mainToolbar)
        setSupportActionBar(toolbar)

        myWebView = findViewById(R.id.webmain)
        myWebView.webViewClient = WebViewClient()
        myWebView.settings.javaScriptEnabled = true
        myWebView.settings.setSupportZoom(false)
        myWebView.settings.cacheMode = LOAD_NO_CACHE
        // Example: with myVer 2.4.1 on API 34, the user agent ends with " (LitKal/2.4.1,
        // AndAPI/34)".
        myWebView.settings.userAgentString = myWebView.settings.userAgentString +
                " (LitKal/" + myVer + ", AndAPI/$andVer)"
        myWebView.settings.databaseEnabled = true
        myWebView.settings.domStorageEnabled = true
        myWebView.loadUrl("file:///android_asset/eumain.html")
        // Page scripts call the WebAppInterface methods as window.tk.methodName(...).
        myWebView.addJavascriptInterface(WebAppInterface(this), "tk")

        // register a callback for back button navigation
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (modaldialogopen) {
                    val ltest = System.currentTimeMillis()
                    // The flag is cleared before the call, so a second back press closes the app
                    // unless the page sets the flag again.
                    modaldialogopen = false
                    // Calls the page's backbuttonpressed function, passing the current time in
                    // milliseconds.
                    myWebView.loadUrl("javascript:backbuttonpressed($ltest)")
                } else if (webviewworks) {
                    Toast.makeText(this@MainActivity, "Auf Wiedersehen!", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    // Ends the whole process, not just this activity. This path runs when the page
                    // never reported that it works.
                    exitProcess(0)
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val title = item.title
        when (item.itemId) {
            R.id.close -> {
                if (webviewworks) {
                    Toast.makeText(this, "Auf Wiedersehen!", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    exitProcess(0)
                }
            }
            else -> {
                if (webviewworks) {
                    val ltest = System.currentTimeMillis()
                    // The menu item's title is passed as a quoted string. Example: an item titled
                    // "Hilfe" at time 12345 gives javascript:menu('Hilfe',12345).
                    myWebView.loadUrl("javascript:menu(\'$title\',$ltest)")
                } else {
                    Toast.makeText(this, "Fehler in WebView. Bitte das Gerät neu starten!",
                        Toast.LENGTH_LONG).show()
                }
            }
        }
        // Returns true for every item, so the superclass never handles a menu selection.
        return true
    }

    /**
     * Holds the Activity that created it. askReview relies on that when it casts mContext to
     * Activity.
     */
    class WebAppInterface(private val mContext: Context) {
        /** Show a toast from the web page  */
        @JavascriptInterface
        fun showToast(toast: String) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
        }

        @JavascriptInterface
        fun showToastLong(toast: String) {
            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show()
        }

        @JavascriptInterface
        fun openWww(url: String, tzoom: String) {
            // Hands both strings to WwwActivity, which loads the URL and parses tzoom as an
            // integer text zoom.
            val intent = Intent(mContext, WwwActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("tzoom", tzoom)
            mContext.startActivity(intent)
        }

        @JavascriptInterface
        fun openBrowser(url: String) {
            val openIntent = Intent(Intent.ACTION_VIEW)
            openIntent.data = Uri.parse(url)
            mContext.startActivity(openIntent)
        }

        @JavascriptInterface
        fun openPdf(url: String) {
            val openIntent = Intent(Intent.ACTION_VIEW)
            openIntent.data = Uri.parse(url)
            // Wraps the view intent in a chooser, so the user picks the app that opens the PDF.
            mContext.startActivity(Intent.createChooser(openIntent, "View PDF"))
        }

        @JavascriptInterface
        fun event2kal(eventtitle: String, eventstart: Long, eventend: Long, eventdesc: String) {
            val text = "Eintrag des Termins $eventtitle"
            Toast.makeText(mContext,
                text, Toast.LENGTH_SHORT).show()
            // Opens the calendar's insert screen with the fields filled in. The event is stored
            // only if the user saves it there.
            val intent = Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, eventtitle)
                .putExtra(CalendarContract.Events.DESCRIPTION, eventdesc)
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventstart)
            // Example: start 500 and end 1000 gives a timed event. An end of 500 or less, such as
            // 0, gives an all-day event instead.
            if (eventend > eventstart) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventend)
            } else {
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
            }
            mContext.startActivity(intent)
        }

        @JavascriptInterface
        fun copyTextToClipboard(textToCopy: String) {
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("", textToCopy)
            clipboard.setPrimaryClip(clip)
            // API 32 and lower only. From API 33 the system shows its own confirmation when text
            // is copied, so the toast would repeat it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                Toast.makeText(
                    mContext,
                    "In die Zwischenablage kopiert", Toast.LENGTH_SHORT
                ).show()
            }
        }

        @JavascriptInterface
        fun setmodaldialogopen() {
            // The page calls this when it opens a dialog, so the next back press is sent to the
            // page.
            modaldialogopen = true
        }

        @JavascriptInterface
        fun setmodaldialogclose() {
            modaldialogopen = false
        }

        @JavascriptInterface
        fun setwebviewworks() {
            // The page calls this once it is running, which turns on menu forwarding and a normal
            // finish.
            webviewworks = true
        }

        @JavascriptInterface
        fun askReview() {
            // Requests ReviewInfo without blocking. The review flow is launched only if that
            // request succeeds.
            val manager = ReviewManagerFactory.create(mContext)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
                    val flow = manager.launchReviewFlow(mContext as Activity, reviewInfo)
                    flow.addOnCompleteListener {
                        // The flow has finished; nothing else to do here.
                    }
                } else {
                    // There was some problem.
                    Toast.makeText(
                        mContext,
                        "Da ist etwas schiefgelaufen. Sorry!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        @JavascriptInterface
        fun getappversion(): String {
            // Returns the same version string that is added to the user agent.
            return myVer
        }

    }
}
