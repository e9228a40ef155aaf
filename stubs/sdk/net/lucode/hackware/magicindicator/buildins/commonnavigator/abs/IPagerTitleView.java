// Stand-in for MagicIndicator's IPagerTitleView: a tab title (a View) that shows whether its page
// is the selected one.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library's title view also has onEnter and onLeave.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
