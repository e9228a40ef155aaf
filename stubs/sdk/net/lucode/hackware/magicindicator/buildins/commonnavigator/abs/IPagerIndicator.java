// Stand-in for MagicIndicator's IPagerIndicator: the mark (a View over the titles) that shows
// which title is selected and follows the pager's swipes.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    /** Where each title is, in the indicator's coordinates, once laid out. */
    void onPositionDataProvide(List<PositionData> dataList);
}
