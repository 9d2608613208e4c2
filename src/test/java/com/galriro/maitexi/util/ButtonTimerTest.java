/*
 * Runs the countdown helpers on Robolectric's paused main looper, advancing fake time with idleFor
 * to check the locked state and the text shown at each point. Each test starts a timer, checks it
 * while counting, then runs it out or calls clear and checks that the original state is back.
 */
package com.galriro.maitexi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonTimerTest {

    @Test
    public void codeButtonLocksWhileCountingAndUnlocksWithItsLabel() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        button.setText("Get code");
        ButtonCountDownTimerUtil timer = new ButtonCountDownTimerUtil(button, RuntimeEnvironment.getApplication());

        timer.start();
        // After 10 s of a 120 s count the label reads 110s, and the button stays disabled while
        // counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(button.isEnabled());
        assertEquals("110s", button.getText().toString());

        // 10 + 111 s passes the end of the count, so the button is enabled again and its original
        // label is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(111));
        assertTrue(button.isEnabled());
        assertEquals("Get code", button.getText().toString());

        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isEnabled());
        // clear stops a running count and restores the button at once, without waiting for the
        // count to end.
        timer.clear();
        assertTrue(button.isEnabled());
        assertEquals("Get code", button.getText().toString());
    }

    @Test
    public void arrivalCountdownShowsMinutesAndSecondsInTwoDigits() {
        TextView count = new TextView(RuntimeEnvironment.getApplication());
        new TextViewCountCarTimerUtil(count).start();
        shadowOf(Looper.getMainLooper()).idle();
        // Starts at ten minutes, shown as mm:ss with leading zeros.
        assertEquals("10:00", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("09:59", count.getText().toString());
    }

    @Test
    public void nextButtonLocksWhileCountingAndUnlocksWithoutAListener() {
        Button next = new Button(RuntimeEnvironment.getApplication());
        TextView count = new TextView(RuntimeEnvironment.getApplication());
        ButtonCountNextTimerUtil timer = new ButtonCountNextTimerUtil(next, count, RuntimeEnvironment.getApplication());

        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.isEnabled());
        // The count text has a trailing space. When the count ends after 120 s it is emptied, not
        // restored.
        assertEquals("120s ", count.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(next.isEnabled());
        assertEquals("", count.getText().toString());

        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        // clear also empties the count text and enables the button again.
        timer.clear();
        assertTrue(next.isEnabled());
        assertEquals("", count.getText().toString());
    }
}
