/*
 * Checks under Robolectric that each Outline helper hands its arguments on to the platform call it
 * wraps. The MIME types land on the EditorInfo, the one region-to-view pair yields one region, and
 * the new class loader keeps the given parent.
 */
package androidx.tracing

import android.graphics.Region
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.tracing.`Trace$$ExternalSyntheticApiModelOutline0` as Outline
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OutlineTest {
    @Test
    fun helpersHandOnTheirCalls() {
        val context = RuntimeEnvironment.getApplication()
        val editorInfo = EditorInfo()
        Outline.setContentMimeTypes(editorInfo, arrayOf("image/png"))
        assertArrayEquals(arrayOf("image/png"), editorInfo.contentMimeTypes)
        val info = Outline.createTouchDelegateInfo(mapOf(Region(0, 0, 1, 1) to View(context)))
        assertEquals(1, info.regionCount)
        val loader = Outline.createDelegateLastClassLoader("", javaClass.classLoader)
        assertEquals(javaClass.classLoader, loader.parent)
        // noOp is only called here, so the test shows just that it runs without throwing.
        Outline.noOp()
    }
}
