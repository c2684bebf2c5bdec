package ab.mkb10

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: launches the app from its manifest, prints the title and
 * the rows of the first screen and saves a screenshot of it as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun opensTheTopLevelClasses() {
        val activity = App.launch()
        println("Title: ${activity.barTitle}")
        activity.rows().forEach { println("Row: $it") }
        val view = activity.window.decorView
        val screenshot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screenshot))
        File("target/start.png").outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }

        assertTrue(RuntimeEnvironment.getApplication() is MKB10)
        assertEquals("Коды МКБ-10", activity.barTitle)
        assertEquals(listOf("A00-B99", "I00-I99", "J00-J99"), activity.codes())
        assertEquals("A00-B99 НЕКОТОРЫЕ ИНФЕКЦИОННЫЕ И ПАРАЗИТАРНЫЕ БОЛЕЗНИ", activity.rows()[0])
    }
}
