/*
 * Lists the fifteen exercises of training 22 on the overview layout, each with name, description,
 * GIF, a string literal and 35 seconds, then links to M1 and C6ActN3 through chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.C6ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 22 of plan 6, level 3 (day 29): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class Clase6Nivel3Entreno22 extends ClsHome {

    @Override
    protected void data() {
        // The third argument is the day string dia29 where step classes pass a view id. The last
        // value, 0, is the same one every Ent22 step class shown passes.
        screen(R.layout.activity_clase, R.drawable.clases_06, R.string.dia29, 0);
        // Row order follows the step classes. M5 shows z43 (row five), M8 shows z62 (row eight),
        // and each M class's next-exercise argument names the row after its own, e.g. M10 z78 to
        // z88.
        row(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", 35);
        row(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", 35);
        row(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", 35);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 35);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 35);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 35);
        row(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 35);
        row(R.string.z62, R.string.Desc_z62, "z62.gif", "8bOE-awwvdc", 35);
        row(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", 35);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 35);
        row(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", 35);
        row(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", 35);
        row(R.string.z95, R.string.Desc_z95, "z94.gif", "CtCXpxIJpZs", 35);
        row(R.string.z76, R.string.Desc_z76, "z76.gif", "5P_54Ds7-D4", 35);
        row(R.string.z77, R.string.Desc_z77, "z77.gif", "1uZfCPPS5Hk", 35);
        // M1 is passed first and C6ActN3 second, the same two-argument shape the overview classes
        // of trainings 23 and 3 use.
        chain(M1.class, C6ActN3.class);
    }
}
