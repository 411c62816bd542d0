/*
 * Stand-in for net.lucode.hackware.magicindicator.abs.IPagerNavigator (MagicIndicator, not served):
 * what a MagicIndicator forwards the ViewPager's page events to.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
