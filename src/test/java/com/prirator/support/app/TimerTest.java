/*
 * Checks that a Timer with a 20 ms base tick repeatedly calls a subscriber of setTimer(3) over one
 * second of Screen time. The subscriber is attached before start, and the lower bound of 8 calls
 * leaves room for ticks delayed by scheduling.
 */
package com.prirator.support.app;

import com.prirator.studyfun.app.phone.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    @Test
    public void aCallbackFiresEveryIntervalOfBaseTicks() {
        Timer timer = Timer.start(20, TimeUnit.MILLISECONDS);
        final List<Long> fired = new ArrayList<Long>();
        timer.setTimer(3).subscribe(new Action1<Long>() {
            @Override
            public void call(Long tick) {
                fired.add(tick);
            }
        });
        timer.start();
        Screen.run(1000);
        timer.stop();
        // 50 ticks of 20 ms: about 17 calls at every third tick
        assertTrue(fired.toString(), fired.size() >= 8);
    }
}
