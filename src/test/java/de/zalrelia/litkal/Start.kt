package de.zalrelia.litkal

// The start of LitKal on this machine. Android is the host: it starts the activity that the
// manifest's launcher entry names. Here Robolectric stands in for Android, and this class does
// the host's part: `mvn test -Dtest=Start` launches that activity, prints what it shows and
// saves its window as target/litkal.png. (The name pattern of `mvn test` leaves it out.)

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // Runs the tasks still posted to the main thread, so the title, menu and page load are
        // complete before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        val toolbar: Toolbar = activity.findViewById(R.id.mainToolbar)
        val webView: WebView = activity.findViewById(R.id.webmain)
        println("Activity: " + activity.javaClass.name)
        println("Titel:    " + toolbar.title)
        println("Menü:     " + (0 until toolbar.menu.size()).joinToString { "${toolbar.menu.getItem(it).title}" })
        println("WebView:  " + shadowOf(webView).lastLoadedUrl)

        val window = activity.window.decorView
        // createBitmap throws if the width or height is zero, so the decor view must already be
        // laid out by setup().
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // The relative path is resolved against the working directory.
        val png = File("target/litkal.png")
        // PNG is lossless, so the quality value of 100 is ignored.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Bild:     " + png.absolutePath)
    }
}
