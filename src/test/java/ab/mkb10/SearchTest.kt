/*
 * Drives the FloatingSearchView of the main list by setting its text, then checks the codes the
 * list shows. Queries of two or more characters are expected to match names or codes. Enter on an
 * empty box is expected to bring back the three top-level classes.
 */
package ab.mkb10

import android.view.KeyEvent
import android.widget.EditText
import com.arlib.floatingsearchview.FloatingSearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The search box of the main list. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test
    fun findsByNameOrCodeAndComesBackToTheTopLevel() {
        val app = App.launch()
        val search = app.screen.requireView().findViewById<FloatingSearchView>(R.id.floatingSearchView)
        search.setSearchFocused(true)
        App.idle()
        fun type(text: String) {
            search.setSearchText(text)
            App.idle()
        }

        // The queries are lower case while names and codes are upper case, so matching is expected
        // to ignore case in both alphabets.
        type("холера")
        assertEquals(listOf("A00", "A00.0", "A00.1", "A00.9"), app.codes())
        type("a00")
        // A code query also lists ranges whose code contains it, before the code itself.
        assertEquals(listOf("A00-B99", "A00-A09", "A00", "A00.0", "A00.1", "A00.9"), app.codes())
        // One character leaves the list as it was.
        type("с")
        assertEquals(6, app.codes().size)
        assertFalse(app.shown(R.id.txtNoCodes))

        // A query with an apostrophe that matches nothing empties the list and shows the not-found
        // message.
        type("нет такого'")
        assertEquals(emptyList<String>(), app.codes())
        assertTrue(app.shown(R.id.txtNoCodes))
        assertEquals("Коды не найдены", app.text(R.id.txtNoCodes))

        type("")
        search.findViewById<EditText>(com.arlib.floatingsearchview.R.id.search_bar_text)
            .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        App.idle()
        assertEquals(listOf("A00-B99", "I00-I99", "J00-J99"), app.codes())
        assertFalse(app.shown(R.id.txtNoCodes))
    }
}
