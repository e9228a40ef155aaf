// Stand-in for MagicIndicator's PositionData: the bounds of one title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * MagicIndicator's PositionData also holds content bounds and height(); this one keeps outer
 * bounds only.
 */
public class PositionData {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public int width() {
        return right - left;
    }

    public int horizontalCenter() {
        return left + width() / 2;
    }
}
