/*
 * Lists training 3 of plan 5, level 1 for ClsHome: the dia3 header, eight exercise rows at 20
 * seconds each, and the chain start. The rows are the first eight of C5N1E2 in the same order,
 * with 20 in place of 35.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.C5ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 3 of plan 5, level 1 (day 3): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class C5N1E3 extends ClsHome {

    @Override
    protected void data() {
        // The trailing 0 here matches the Ent3 screens shown, unlike Ent2's 11.
        screen(R.layout.activity_clase, R.drawable.clases_05, R.string.dia3, 0);
        // Row positions one to eight line up with the ejer ids of the Ent3 screens; for example,
        // P2 passes ejer2 and shows z15.
        row(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 20);
        row(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", 20);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 20);
        row(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", 20);
        row(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", 20);
        row(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", 20);
        // As in Ent2, this package's M1 is passed first and C5ActN1 of the level package second.
        chain(M1.class, C5ActN1.class);
    }
}
