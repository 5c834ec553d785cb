package com.ym.jitv.View.titlebar;

/**
 * 决定标题栏的点击是否继续处理
 */
public interface ClickFilter {

    /**
     * @param viewId id of the clicked view
     * @return true if viewId specific view CAN be clicked
     */
    boolean allowClick(int viewId);

}
