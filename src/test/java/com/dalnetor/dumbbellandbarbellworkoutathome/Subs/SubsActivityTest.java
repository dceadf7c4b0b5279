/*
 * Checks how SubsActivity handles the purchase answer, with SubscriptionStore.setPaidForTest
 * deciding whether the purchase succeeds. When unpaid, the monthly tap leaves the monthly flag
 * false in the MyPrfDB preferences and keeps the screen open. When paid, the yearly tap stores the
 * yearly flag, leaves the monthly one false and finishes the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Subs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.standin.billing.SubscriptionStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubsActivityTest {

    /**
     * The paid setting is changed through a static call, so resetting it after each test keeps a
     * paid state from reaching the next test.
     */
    @After
    public void unpaid() {
        SubscriptionStore.setPaidForTest(false);
    }

    @Test
    public void anUnpaidAnswerLeavesTheFlagFalse() {
        SubsActivity subs = Robolectric.buildActivity(SubsActivity.class).setup().get();
        subs.findViewById(R.id.buttonMonthly).performClick();
        SharedPreferences prefs = subs.getSharedPreferences("MyPrfDB", 0);
        assertFalse(prefs.getBoolean(SubsActivity.monthlyId, false));
        assertFalse(subs.isFinishing());
    }

    @Test
    public void aPaidAnswerSavesTheFlag() {
        // Set before the activity is built and tapped, so the yearly purchase comes back as paid.
        SubscriptionStore.setPaidForTest(true);
        SubsActivity subs = Robolectric.buildActivity(SubsActivity.class).setup().get();
        subs.findViewById(R.id.buttonYearly).performClick();
        SharedPreferences prefs = subs.getSharedPreferences("MyPrfDB", 0);
        assertTrue(prefs.getBoolean(SubsActivity.yearlyId, false));
        assertFalse(prefs.getBoolean(SubsActivity.monthlyId, false));
        assertTrue(subs.isFinishing());
    }
}
