package com.zwmobi.mmd;

import com.elmetia.Community;
import com.elmetia.open.ElmeTia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): with the community server stand-in up on a free port, runs Cell on
 * Robolectric with a China Mobile SIM, does the native game's part (a pay, then the community
 * window) and prints what comes back to it and what the screen shows. Not part of the test run;
 * run with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Community.serve();
        System.out.println("community server stand-in on http://127.0.0.1:" + Community.server.getPort() + "/");
        // 46000 is the China Mobile code, as in CellTest.
        CellTest.start("46000");
        System.out.println("game: IapManager.pay(\"2\", false, 1)");
        System.out.println("game <- " + CellTest.pay("2"));
        System.out.println("game: ElmeTia.show(Cell.pthis)");
        Community.cell = Cell.pthis;
        ElmeTia.show(Cell.pthis);
        Community.idle();
        System.out.println("screen:\n" + Community.screen());
        Community.close();
    }
}
