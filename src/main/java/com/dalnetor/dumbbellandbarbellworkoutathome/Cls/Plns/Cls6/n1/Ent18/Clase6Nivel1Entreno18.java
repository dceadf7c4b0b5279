/*
 * Lists day 23 for ClsHome as fifteen rows in run order, each with duration 35, and names M1 as
 * the first exercise screen. Only twelve exercises are distinct: z78 fills rows 1, 8 and 9, z45
 * fills rows 5 and 13, and each repeat is passed as a row of its own.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.C6ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 18 of plan 6, level 1 (day 23): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class Clase6Nivel1Entreno18 extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_06, R.string.dia23, 0);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 35);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 35);
        row(R.string.z51, R.string.Desc_z51, "z51.gif", "_GCwqq-gKc4", 35);
        row(R.string.z12, R.string.Desc_z12, "z12.gif", "voRLqCVuFsA", 35);
        row(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", 35);
        row(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", 35);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 35);
        // Rows 8 and 9 repeat row 1's z78; M13 passes R.id.ejer13 for the second z45, so the slot
        // id, not the exercise, marks the position.
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 35);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 35);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 35);
        row(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", 35);
        row(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", 35);
        row(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", 35);
        row(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", 35);
        row(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", 35);
        // The start class and the level class are the same kinds that Ent16 and Ent17 pass.
        chain(M1.class, C6ActN1.class);
    }
}
