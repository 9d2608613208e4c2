/*
 * Drives the booking pickers and the pop-up menu in a Robolectric activity the way a user would.
 * Each test shows the dialog, moves NumberPickers with scroll, clicks confirm or cancel, and
 * checks what the handler received. Each selector reports through its ResultHandler into mResult,
 * which stays null until a confirm, so a cancel can be told apart. click idles the main looper
 * after clicking, so posted work such as dismissing the dialog has run before the asserts.
 */
package com.galriro.maitexi.util;

import static com.galriro.maitexi.AppSteps.scroll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.galriro.maitexi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookingDialogsTest {
    private Activity mActivity;
    private String mResult;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Looks the picker up by id in the dialog's view tree; the id must belong to a NumberPicker or
     * the cast fails.
     */
    private static NumberPicker picker(Dialog dialog, int id) {
        return (NumberPicker) dialog.findViewById(id);
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timeSelectorOffersNothingOutsideItsRangeAndHandsBackThePickedTime() {
        TimeSelector selector = new TimeSelector(mActivity, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mResult = time;
            }
        }, "2030-01-01 00:00", "2030-05-12 08:30");
        // Replaces the start given to the constructor, so 13:47 on 10 May is the earliest time
        // offered and 08:30 on 12 May the latest.
        selector.setStartCalendar("2030-05-10 13:47");
        selector.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker day = picker(dialog, R.id.np_day);
        NumberPicker hour = picker(dialog, R.id.np_hour);
        NumberPicker minute = picker(dialog, R.id.np_minute);

        // Days run from the start date to the end date inclusive, which gives three entries.
        assertArrayEquals(new String[]{"2030-05-10", "2030-05-11", "2030-05-12"}, day.getDisplayedValues());
        // On the first day hours begin at the start hour, and at that hour minutes begin at 47,
        // where the picker also sits.
        assertEquals(13, hour.getMinValue());
        assertEquals(47, minute.getMinValue());
        assertEquals(47, minute.getValue());

        // Leaving hour 13 lowers the minute floor to 0. Moving to the last day, index 2, caps
        // hours at 8, and at hour 8 minutes are capped at 30.
        scroll(hour, 14);
        assertEquals(0, minute.getMinValue());
        scroll(day, 2);
        assertEquals(0, hour.getMinValue());
        assertEquals(8, hour.getMaxValue());
        scroll(hour, 8);
        assertEquals(30, minute.getMaxValue());

        // A middle day has no limits, so index 1, hour 9 and minute 5 give 2030-05-11 09:05, and
        // confirm closes the dialog.
        scroll(day, 1);
        scroll(hour, 9);
        scroll(minute, 5);
        click(dialog, R.id.tv_confirm);
        assertEquals("2030-05-11 09:05", mResult);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void allTimeSelectorStepsHalfDaysUpToMax() {
        AllTimeSelector selector = new AllTimeSelector(mActivity, 5, new AllTimeSelector.ResultHandler() {
            @Override
            public void handle(String s) {
                mResult = s;
            }
        });
        selector.setStartCount("1");
        // show(3) offers half-day steps from 0.5 to 3, six entries at indices 0 to 5. The start
        // count 1 selects index 1, so confirming without a change gives 1.
        selector.show(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker count = picker(dialog, R.id.np_count);

        assertArrayEquals(new String[]{"0.5", "1", "1.5", "2", "2.5", "3"}, count.getDisplayedValues());
        assertEquals(5, count.getMaxValue());
        click(dialog, R.id.tv_confirm);
        assertEquals("1", mResult);

        // The second show reuses the dialog fetched earlier. A start count of 0.5 maps to index 0,
        // and moving to index 2 picks 1.5.
        selector.setStartCount("0.5");
        selector.show(3);
        scroll(count, 2);
        click(dialog, R.id.tv_confirm);
        assertEquals("1.5", mResult);
    }

    @Test
    public void passengerSelectorOffersOneToMaxAndCancelHandsNothing() {
        PassengerSelector selector = new PassengerSelector(mActivity, 5, new PassengerSelector.ResultHandler() {
            @Override
            public void handle(String count) {
                mResult = count;
            }
        });
        selector.setStartCount("1");
        // show(4) lists 1 to 4 at indices 0 to 3.
        selector.show(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker count = picker(dialog, R.id.np_count);

        assertArrayEquals(new String[]{"1", "2", "3", "4"}, count.getDisplayedValues());
        assertEquals(3, count.getMaxValue());
        scroll(count, 3);
        // Cancel closes the dialog without calling the handler.
        click(dialog, R.id.tv_cancel);
        assertNull(mResult);
        assertFalse(dialog.isShowing());

        // Showing again puts the picker back to the start count at index 0, not to where it was
        // left before the cancel.
        selector.show(4);
        assertEquals(0, count.getValue());
        scroll(count, 3);
        click(dialog, R.id.tv_confirm);
        assertEquals("4", mResult);
    }

    @Test
    public void popMenuHandsTheIndexOfTheEntryClickedAndCloses() {
        final int[] index = new int[1];
        MySimplePopMenu menu = new MySimplePopMenu(mActivity);
        menu.setOnButtonListener(new MySimplePopMenu.OnButtonListener() {
            @Override
            public void onClick(int i) {
                index[0] = i;
            }
        });
        PopupWindow window = menu.getMenu();
        // The window must be showing before the click, so it is attached at the bottom of the
        // activity's decor view.
        window.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, -5);

        // The half-day entry reports index 5, and the menu closes itself.
        window.getContentView().findViewById(R.id.menu_half_day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, index[0]);
        assertFalse(window.isShowing());
    }
}
