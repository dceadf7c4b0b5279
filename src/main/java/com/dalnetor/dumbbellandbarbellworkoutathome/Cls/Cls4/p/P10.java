/*
 * Sets up the Cls4 get-ready step for exercise 10 through ClsP. It shows z78 at 40 seconds with
 * the preceding title z70, links to M9, M10 and Cl4Act, and opens the Cls4 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 10 of Cls.Cls4 (z78, 40 s), generated from the chain data.
 */
public class P10 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer10, 0);
        // In Cls4 the get-ready step uses 40 like the M screens, whereas in Cls3 P screens use 40
        // and M screens use 50.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z70, 40);
        chain(M9.class, M10.class, Cl4Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4NoEquip(this);
    }
}
