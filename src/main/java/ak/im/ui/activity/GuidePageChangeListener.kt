package ak.im.ui.activity

import ak.application.AKApplication
import ak.extension.ViewUtils

import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_akey_launcher.*

/**
 * Shows "page/pages" under the guide. Swiping on past the last page ends the guide: it is
 * hidden and the launch goes on as it would have without it.
 */
class GuidePageChangeListener(private val activity: AKeyLauncherActivity) : ViewPager.OnPageChangeListener {
    // Whether the current drag moved to another page; a drag on the last page that does not is a
    // swipe past the end.
    private var moved = true

    init {
        showIndicator(0)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        showIndicator(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager.SCROLL_STATE_DRAGGING -> moved = false
            ViewPager.SCROLL_STATE_SETTLING -> moved = true
            ViewPager.SCROLL_STATE_IDLE -> {
                if (!moved && activity.guidePager.currentItem == activity.guideImages.size - 1) {
                    finishGuide()
                }
                moved = true
            }
        }
    }

    private fun showIndicator(position: Int) {
        activity.indicatorView?.text = "${position + 1}/${activity.guideImages.size}"
    }

    private fun finishGuide() {
        activity.needShowGuideView = false
        activity.guideView?.let { ViewUtils.gone(it) }
        ViewUtils.gone(activity.guidePager)
        if (AKApplication.isAppHadLogin()) {
            activity.tryEnterMainActivity()
        } else {
            activity.normalOperation()
        }
    }
}
