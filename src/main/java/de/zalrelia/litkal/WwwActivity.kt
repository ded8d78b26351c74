/*
 * Shows one web page, passed in the "url" and "tzoom" extras, in its own WebView. The page's own
 * navigation stays inside that WebView only for three fixed https prefixes. PDF links go to an
 * external chooser, and every other link is blocked with a toast. JavaScript is turned on only
 * when the starting URL uses the first prefix. The menu closes the screen or opens the current
 * page in an outside browser, and back always closes the screen.
 */
package de.zalrelia.litkal

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.net.toUri
import androidx.core.view.WindowCompat

class WwwActivity : AppCompatActivity() {
    private lateinit var myWebView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_www)

        val toolbar: Toolbar = findViewById(R.id.wwwToolbar)
        setSupportActionBar(toolbar)

        val url = intent.getStringExtra("url")
        val tzoom = intent.getStringExtra("tzoom")
        myWebView = findViewById(R.id.webwww)
        myWebView.webViewClient = object : WebViewClient() {
            // Returns true to cancel the load in this view, or false to let it continue.
            override fun shouldOverrideUrlLoading(view: WebView, inturl: String): Boolean {
                val wLoadUri = inturl.toUri()

                // Checked before the prefix rules, so a PDF from any host goes to the chooser. The
                // match ignores case, so ".PDF" counts too.
                if (wLoadUri.toString().endsWith(".pdf", ignoreCase = true)) {
                    val pdfOpenIntent = Intent(Intent.ACTION_VIEW, wLoadUri)
                    startActivity(Intent.createChooser(pdfOpenIntent, "View PDF"))
                    return true
                } else if (!wLoadUri.toString().startsWith("https://schott.erzabtei-beuron.de/",
                        ignoreCase = true) &&
                    !wLoadUri.toString().startsWith("https://www.liturgy-app.example/docs/",
                        ignoreCase = true) &&
                    !wLoadUri.toString().startsWith("https://server2.donbosco.de/",
                        ignoreCase = true)) {
                    // Reached only for addresses outside the three prefixes. Plain http gets its
                    // own message, and anything else gets the hint to open the page in the
                    // browser.
                    if (wLoadUri.toString().startsWith("http:", ignoreCase = true)) {
                        Toast.makeText(
                            this@WwwActivity,
                            "Unverschlüsselte Adressen können nicht aufgerufen werden.",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            this@WwwActivity,
                            "Bitte Seite im Browser öffnen (Button oben rechts)",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    return true
                }
                return false
            }
        }
        // Decided once from the starting URL. Later navigations to the other allowed prefixes keep
        // this setting.
        myWebView.settings.javaScriptEnabled =
            url != null && url.startsWith("https://schott.erzabtei-beuron.de/", ignoreCase = true)
        myWebView.settings.userAgentString = myWebView.settings.userAgentString +
                " Android LitKal/" + MainActivity.myVer +
                " (Android API " + MainActivity.andVer +")"

        // A missing, empty or very short url, such as "x", loads the feedback page instead.
        if (url != null && url.length > 5) {
            myWebView.loadUrl(url)
        } else {
            myWebView.loadUrl("https://www.liturgy-app.example/lk/appfeedback.php?" +
                 "fbcontent=webview%20without%20content")
        }
        myWebView.settings.setSupportZoom(true)
        myWebView.settings.builtInZoomControls = true
        myWebView.settings.displayZoomControls = false
        // A null or non-numeric tzoom leaves the default text zoom. Example: "120" sets the text
        // zoom to 120 percent.
        tzoom?.toIntOrNull()?.let { myWebView.settings.textZoom = it }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Closes the screen instead of stepping back through the WebView's history.
                finish()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_www, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.close -> {
                finish()
                true
            }
            R.id.openextern -> {
                Toast.makeText(
                    this,
                    "Öffne im Browser", Toast.LENGTH_SHORT
                ).show()
                // The URL of the current page as it was requested, before any redirects.
                val url = myWebView.originalUrl
                if (url != null) {
                    val uri = url.toUri()

                    val i = Intent(Intent.ACTION_VIEW, uri)

                    // Resolves to null when no installed app can handle the URI, which shows the
                    // "Browser nicht gefunden" toast instead.
                    if (i.resolveActivity(packageManager) != null) {
                        startActivity(i)
                    } else {
                        Toast.makeText(this, "Browser nicht gefunden.", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(this, "Interner Fehler: URL leer.", Toast.LENGTH_LONG).show()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
