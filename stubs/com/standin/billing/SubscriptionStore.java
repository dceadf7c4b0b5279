// Stand-in for the subscription store (a billing service) behind Subs.SubsActivity; no billing
// library is used or available here. Every purchase answers unpaid, unless a test has called
// setPaidForTest(true).
package com.standin.billing;

public final class SubscriptionStore {

    private static boolean sPaidForTest = false;

    private SubscriptionStore() {
    }

    /**
     * Asks the store to buy the plan and returns whether it is paid.
     */
    public static boolean buy(String planId) {
        return sPaidForTest;
    }

    /**
     * For tests only: makes buy() answer paid (true) or unpaid (false).
     */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }
}
