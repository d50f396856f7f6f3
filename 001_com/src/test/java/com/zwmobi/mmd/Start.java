package com.zwmobi.mmd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs Cell on Robolectric with a China Mobile SIM, does the native game's
 * part and prints what comes back to it. Not part of the test run; run with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        CellTest.start("46000");
        System.out.println("game: IapManager.pay(\"2\", false, 1)");
        System.out.println("game <- " + CellTest.pay("2"));
    }
}
