/*
 * Declares the Cls16 home to ClsHome: screen() sets layout, image, title and description, ten
 * row() calls list the exercises, each at 40 seconds, and chain() names M1 and MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 16: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl16Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_16, R.string.clases_16, R.string.Desc_clases_16);
        // The screens mirror this row order: M1 (z91) passes z79 from row 2 as its fifth argument,
        // M2 passes z74 from row 3, and M4 passes z63 from row 5.
        row(R.string.z91, R.string.Desc_z91, "z91.gif", "z53Hkzkpvic", 40);
        row(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", 40);
        row(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", 40);
        row(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", 40);
        row(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", 40);
        row(R.string.z56, R.string.Desc_z56, "z56.gif", "PefclAK8zFk", 40);
        row(R.string.z53, R.string.Desc_z53, "z53.gif", "aKRixbyS1wE", 40);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 40);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 40);
        // z15 is the tenth and last row; P15 uses it with view id ejer10, and
        // DialogInfoClases16NoEquip lists the same ten texts in the same order.
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 40);
        chain(M1.class, MainActivity.class);
    }
}
