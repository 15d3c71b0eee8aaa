package ak.im.ui.activity

import app.im.module.CountryModel

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent

import io.reactivex.functions.Consumer

import java.util.Locale

/**
 * Filters the country list by the search text: a name containing it, a pinyin or a code starting
 * with it. Empty text shows every country again.
 */
class TextChangeConsumer(private val activity: SelectCountryActivity) : Consumer<TextViewAfterTextChangeEvent> {
    override fun accept(event: TextViewAfterTextChangeEvent) {
        val key = event.editable()?.toString()?.trim() ?: ""
        val list: MutableList<CountryModel> = if (key.isEmpty()) {
            activity.allCountryList.toMutableList()
        } else {
            val lowerKey = key.lowercase(Locale.ROOT)
            val code = key.removePrefix("+")
            activity.allCountryList.filter {
                it.countryName.contains(key)
                        || (it.countryNamePinYin?.lowercase(Locale.ROOT)?.startsWith(lowerKey) ?: false)
                        || (code.isNotEmpty() && it.countryNumber.startsWith(code))
            }.toMutableList()
        }
        activity.currentList = list
        activity.adapter?.updateListView(list)
    }
}
