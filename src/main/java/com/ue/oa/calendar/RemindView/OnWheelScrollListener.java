package com.ue.oa.calendar.RemindView;

/**
 * Wheel scrolled listener interface.
 * <p>
 * It uses after wheel view start scrolling and when wheel view stop scrolling
 * <p>
 * It use to block all wheel view while this view is scroling is similat to iPhone behaviour
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
