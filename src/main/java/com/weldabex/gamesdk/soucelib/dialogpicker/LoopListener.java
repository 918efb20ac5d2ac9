package com.weldabex.gamesdk.soucelib.dialogpicker;

/**
 * Loop listener 监听
 */
public interface LoopListener {
    /**
     * 滚动停止监听
     */
    public void onItemSelect(int item);
}
