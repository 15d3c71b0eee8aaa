package ak.im.ui.activity;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the title bar and the bottom tabs on the page the pager shows, also when the pager moves
 * by itself (a page inserted or removed before the current one).
 */
class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
    private final MainActivity owner;
    private int previousPosition = -1;

    ViewPagerChangeListener(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        owner.doChange(previousPosition, position);
        previousPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
