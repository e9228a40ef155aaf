// Stand-in for MagicIndicator's IPagerNavigator: what a MagicIndicator shows and drives with the
// pager's moves.
package net.lucode.hackware.magicindicator.abs;

/**
 * Unlike the library's, this has no onDetachFromMagicIndicator or onPageScrollStateChanged.
 */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    /** Called when the navigator is put into a MagicIndicator: it builds its views. */
    void onAttachToMagicIndicator();

    /** Rebuilds the views from the adapter. */
    void notifyDataSetChanged();
}
