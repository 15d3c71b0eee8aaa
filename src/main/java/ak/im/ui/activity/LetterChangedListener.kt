package ak.im.ui.activity

import ak.common.IdRes2
import ak.im.ui.view.SideBar

import android.widget.ListView

/**
 * A letter touched on the side bar scrolls the list to the first country under it.
 */
class LetterChangedListener(private val activity: SelectCountryActivity) : SideBar.OnTouchingLetterChangedListener {
    override fun onTouchingLetterChanged(letter: String) {
        if (letter.isEmpty()) {
            return
        }
        val position = activity.adapter?.getPositionForSection(letter[0].code) ?: -1
        if (position != -1) {
            activity.findViewById<ListView>(IdRes2.countryList)?.setSelection(position)
        }
    }
}
