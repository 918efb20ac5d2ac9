/*
 * Reports the view's current selection by passing LoopView.getSelectItem's result to its
 * listener's onItemSelect.
 */
package com.weldabex.gamesdk.soucelib.dialogpicker;

/**
 * 滚动结束选择runnable
 */
final class LoopRunnable implements Runnable {

    final LoopView loopView;

    LoopRunnable(LoopView loopView) {
        super();
        this.loopView = loopView;
    }

    @Override
    public final void run() {
        loopView.loopListener.onItemSelect(LoopView.getSelectItem(loopView));
    }
}
