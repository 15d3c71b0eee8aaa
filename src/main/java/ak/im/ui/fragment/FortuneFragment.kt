/*
 * Shows income, expenses, balance, points and coupon figures fetched through the red packet
 * manager's API. Once the view stub is inflated, the fragment binds its views, sets refresh and
 * click listeners and loads data; every resume loads again. Each load runs on an io thread and is
 * mapped by FortuneDataMapper. Results are delivered on the main thread to FortuneSubscriber or
 * FortuneErrorHandler, each given this fragment. refreshNumberView writes one FortuneData into
 * five text views.
 */
package ak.im.ui.fragment

import ak.R
import ak.im.modules.redpacket.FortuneData
import ak.im.modules.redpacket.RedPacketManager
import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.baoyz.widget.PullRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.text.NumberFormat

class FortuneFragment : LazyBaseFragment() {

    private var emptyView: TextView? = null
    private var refreshLayout: PullRefreshLayout? = null
    private var pointsLayout: View? = null

    // Formats as currency and drops the currency symbol
    private fun formatCurrency(d: Double): String {
        // The currency format follows the default locale. Only a DecimalFormat gets its symbol
        // blanked. trim then drops spacing the symbol left, so a pattern printing "¤ 1,234.50"
        // yields "1,234.50".
        val format = NumberFormat.getCurrencyInstance()
        if (format is DecimalFormat) {
            val symbols = format.decimalFormatSymbols
            symbols.currencySymbol = ""
            format.decimalFormatSymbols = symbols
        }
        return format.format(d).trim()
    }

    @SuppressLint("CheckResult")
    internal fun loadFortuneData() {
        // bindAutoDispose ties the subscription to this fragment's lifecycle, so a response
        // arriving later is not delivered to released views.
        RedPacketManager.instance.getWealedgerAPI()
                .obtainFortuneData()
                .map(FortuneDataMapper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(FortuneSubscriber(this), FortuneErrorHandler(this))
    }

    override fun getViewStubLayoutResource() = R.layout.fragment_fortune

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        emptyView = view?.findViewById<TextView>(R.id.mTVEmpty)
        refreshLayout = view?.findViewById<PullRefreshLayout>(R.id.pullRefreshLayout)
        pointsLayout = view?.findViewById<View>(R.id.mLLPoints)

        refreshLayout?.setOnRefreshListener(RefreshListener(this))
        refreshLayout?.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN)
        loadFortuneData()
        pointsLayout?.setOnClickListener(ExpandClickListener(this))
    }

    override fun onResume() {
        super.onResume()
        loadFortuneData()
    }

    internal fun refreshNumberView(fortuneData: FortuneData) {
        view?.findViewById<TextView>(R.id.incomeTV)?.text = formatCurrency(fortuneData.income)
        view?.findViewById<TextView>(R.id.expenseTV)?.text = formatCurrency(fortuneData.expend)
        view?.findViewById<TextView>(R.id.totalTV)?.text = formatCurrency(fortuneData.balance)
        // Points and coupon go straight into the x_yuan string resource without the currency
        // formatting used above.
        view?.findViewById<TextView>(R.id.pointsTV)?.text = getString(R.string.x_yuan, fortuneData.integral)
        view?.findViewById<TextView>(R.id.couponTV)?.text = getString(R.string.x_yuan, fortuneData.coupon)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
