package ak.im.ui.activity

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import io.reactivex.functions.Consumer

/**
 * Once the screen has settled, puts the focus into the search field and opens the keyboard.
 */
class SearchTextConsumer(private val searchText: EditText) : Consumer<Long> {
    override fun accept(t: Long) {
        searchText.requestFocus()
        val imm = searchText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)
    }
}
