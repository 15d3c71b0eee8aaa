/*
 * Builds a searchable country picker. loadCountryList turns a string-array resource into
 * CountryModel entries, each with pinyin and a first-letter group, and sorts them. onCreate copies
 * that list into currentList for the CountrySelectorAdapter, so loadCountryList must run before
 * the adapter is built. Search-box edits are throttled and passed to TextChangeConsumer, and the
 * side letter bar and list clicks go to listener classes that receive this activity. The header
 * shows the country code currently held by AppConfigManager.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.common.DimenRes
import ak.common.IdRes2
import ak.common.LayoutRes
import ak.common.MiscResources
import ak.common.StringRes
import app.im.module.CountryModel
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.view.ClearEditText
import ak.im.ui.view.CountrySelectorAdapter
import ak.im.ui.view.SideBar
import ak.im.utils.Logger
import ak.im.utils.PinyinUtils

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 选择国家的Activity
 */
class SelectCountryActivity : SwipeBackActivity() {

    companion object {
        @JvmField
        var TAG: String = "SelectCountryActivity"
    }

    /**
     * 全部的国家列表
     */
    var allCountryList: MutableList<CountryModel> = mutableListOf()
    /**
     * 当前展示的列表
     */
    var currentList: MutableList<CountryModel>? = null
    private var mPinyinComparator: CountryComparator? = null
    var adapter: CountrySelectorAdapter? = null
    private var mBackTxtBtn: TextView? = null

    private fun loadCountryList() {
        resources.getStringArray(MiscResources.country_code_list).forEach {
            // each entry is "name*code"
            val parts = it.split("\\*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The trimmed name comes before the '*' and the code after it. dropLastWhile strips
            // trailing empty pieces, so an entry like 'Chile*' leaves one part and parts[1]
            // throws.
            val t = CountryModel(parts[0].trim(), parts[1])
            t.countryNamePinYin = PinyinUtils.getPingYin(parts[0].trim())
            if (t.countryNamePinYin != null) {
                t.countryNamePinYin?.let {
                    // The group letter is the first pinyin character upper-cased, e.g. pinyin
                    // 'zhongguo' gives 'Z'.
                    t.countryNameFirstLetter = t.countryNamePinYin!!.substring(0, 1).toUpperCase()
                }
            } else {
                // Names with no pinyin fall into the '#' group, which CountryComparator places
                // after every lettered group.
                Logger.w(TAG, "check error pin yin:" + t.countryNamePinYin)
                t.countryNameFirstLetter = "#"
            }
            allCountryList.add(t)
        }
        // The list is sorted once here, in the order CountryNameSorter.comparator defines, not by
        // CountryComparator.
        allCountryList.sortWith(CountryNameSorter.comparator)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate and setContentView install the
        // content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.country_selector_activity)
        val iv_1 = findViewById<ImageView>(IdRes2.iv_1)
        if (iv_1.layoutParams is RelativeLayout.LayoutParams) {
            val params = iv_1.layoutParams as RelativeLayout.LayoutParams
            params.leftMargin = iv_1.resources.getDimensionPixelSize(DimenRes.search_bar_iv_ml2)
        }
        findViewById<SideBar>(IdRes2.sidebar).setTextView(findViewById(IdRes2.alphabeticTxt))
        val et_1 = findViewById<ClearEditText>(IdRes2.search_text)
        et_1.hint = getString(StringRes.search_country)
        // A one-shot 1000 ms timer runs on the io scheduler, and its tick is delivered on the main
        // thread to SearchTextConsumer with the search box. The Disposable is kept in
        // clickDispoable.
        clickDispoable = io.reactivex.Flowable.timer(1000,
                TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(SearchTextConsumer(et_1))

        // throttleLast emits only the latest text event in each 300 ms window, so rapid typing
        // reaches TextChangeConsumer at most about three times a second.
        RxTextView
             .afterTextChangeEvents(et_1)
             .throttleLast(300, TimeUnit.MILLISECONDS)
             .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
             .`as`(bindAutoDispose()).subscribe(TextChangeConsumer(this))
        mBackTxtBtn = findViewById<View>(IdRes2.tv_title_back) as TextView
        mBackTxtBtn!!.setOnClickListener(BackClickListener(this))
        loadCountryList()
        mPinyinComparator = CountryComparator()
        // currentList is a separate copy, so replacing the shown list leaves allCountryList
        // intact.
        currentList = allCountryList.toMutableList()
        adapter = CountrySelectorAdapter(context, currentList)
        findViewById<ListView>(IdRes2.countryList).adapter = adapter
        findViewById<SideBar>(IdRes2.sidebar).setOnTouchingLetterChangedListener(LetterChangedListener(this))
        findViewById<ListView>(IdRes2.countryList).onItemClickListener = CountryItemClickListener(this)
        val currentCCode = AppConfigManager.getInstance().countryCode
        val tvCountryName = findViewById<TextView>(IdRes2.selectedCountryName)
        tvCountryName.text = AKApplication.getCountryName(currentCCode)
        val tvCountryCode = findViewById<TextView>(IdRes2.selectedCountryCode)
        // The code is shown with a plus sign, e.g. stored code 86 becomes '+86'.
        tvCountryCode.text = "+$currentCCode"
    }


    /**
     * '@' entries sort before others and '#' entries after. For example, o1 '@' against o2 'B'
     * gives -1, and o1 '#' against o2 'B' gives 1. Otherwise the pinyin strings are compared, and
     * both must be non-null.
     */
    inner class CountryComparator : Comparator<CountryModel> {

        override fun compare(o1: CountryModel, o2: CountryModel): Int {
            return when {
                "@" == o1.countryNameFirstLetter || "#" == o2.countryNameFirstLetter -> -1
                "#" == o1.countryNameFirstLetter || "@" == o2.countryNameFirstLetter -> 1
                else -> o1.countryNamePinYin!!.compareTo(o2.countryNamePinYin!!)
            }
        }

    }


}
