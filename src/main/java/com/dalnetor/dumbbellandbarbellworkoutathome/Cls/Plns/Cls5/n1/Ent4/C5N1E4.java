/*
 * Lists training 4 of plan 5, level 1 for ClsHome: the dia5 header, eight exercise rows at 20
 * seconds each, and the chain start. Row positions match the ejer ids of the Ent4 screens, so P5,
 * which passes ejer5, shows z43.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.C5ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 4 of plan 5, level 1 (day 5): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class C5N1E4 extends ClsHome {

    @Override
    protected void data() {
        // The header uses dia5 although this is the fourth training class, so match days by this
        // argument rather than by the class name.
        screen(R.layout.activity_clase, R.drawable.clases_05, R.string.dia5, 0);
        // The first row, z63, is the exercise that P2 passes as its preceding one.
        row(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", 20);
        row(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", 20);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 20);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 20);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 20);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 20);
        row(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", 20);
        row(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 20);
        // This package's M1 comes first, then C5ActN1, the same class the other trainings pass.
        chain(M1.class, C5ActN1.class);
    }
}
