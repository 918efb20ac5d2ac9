/*
 * Fling step for LoopView, run repeatedly by a Timer. Each tick moves the view's totalScrollY by a
 * step taken from a decaying velocity, then asks the view's handler to redraw. Once the speed
 * falls to 20 or below, it cancels the timer and asks the handler to snap. The velocity starts
 * clamped to ±2000 and loses 20 per tick: for example, 3000 becomes 2000, which moves 20 px on the
 * first tick and 19 on the next.
 */
package com.weldabex.gamesdk.soucelib.dialogpicker;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {

    final LoopView loopView;
    final float initialVelocity;
    final Timer timer;
    float velocity;

    LoopTimerTask(LoopView loopView, float velocityY, Timer timer) {
        super();
        this.loopView=loopView;
        initialVelocity = velocityY;
        this.timer = timer;
        // sentinel: velocity not yet taken from initialVelocity
        velocity = 2.147484E+009F;
    }

    @Override
    public final void run() {
        if(velocity == 2.147484E+009F)
        {
            if(Math.abs(initialVelocity) > 2000F)
            {
                if(initialVelocity > 0.0F)
                {
                    velocity = 2000F;
                } else
                {
                    velocity = -2000F;
                }
            } else
            {
                velocity = initialVelocity;
            }
        }
        if(Math.abs(velocity) >= 0.0F && Math.abs(velocity) <= 20F)
        {
            timer.cancel();
            loopView.handler.sendEmptyMessage(LoopView.MSG_SNAP);
            return;
        }
        int scrollStep = (int)((velocity * 10F) / 1000F);
        loopView.totalScrollY = loopView.totalScrollY - scrollStep;
        if(!loopView.isLoop){
            // When not looping, scrolling is held between the first and last item. Hitting a bound
            // clamps totalScrollY and sets the speed to ±40, which the decrement below turns into
            // ±20, so the next tick stops and snaps. For example, a spacing of 2, textHeight 30
            // and position 3 give a lower bound of -180.
            if(loopView.totalScrollY <= (int)((loopView.lineSpacingMultiplier * loopView.textHeight) * -loopView.position)){
                velocity = 40F;
                loopView.totalScrollY = (int)((loopView.lineSpacingMultiplier * loopView.textHeight) * -loopView.position);
            } else
            if(loopView.totalScrollY >= (int)((loopView.lineSpacingMultiplier * loopView.textHeight) * (loopView.itemList.size() - 1 - loopView.position))){
                loopView.totalScrollY = (int)((loopView.lineSpacingMultiplier * loopView.textHeight) * (loopView.itemList.size() - 1 - loopView.position));
                velocity = -40F;
            }
        }

        if(velocity < 0.0F)
        {
            velocity = velocity + 20F;
        } else
        {
            velocity = velocity - 20F;
        }
        loopView.handler.sendEmptyMessage(LoopView.MSG_INVALIDATE);
    }
}
