package ak.im.ui.activity

import app.im.module.CountryModel

/**
 * Orders countries by index letter, "#" (no pinyin) last, then by pinyin.
 */
object CountryNameSorter {
    val comparator: Comparator<CountryModel> = Comparator { o1, o2 ->
        val l1 = o1.countryNameFirstLetter
        val l2 = o2.countryNameFirstLetter
        when {
            l1 == l2 -> (o1.countryNamePinYin ?: "").compareTo(o2.countryNamePinYin ?: "")
            "#" == l1 -> 1
            "#" == l2 -> -1
            else -> l1.compareTo(l2)
        }
    }
}
