/*
 * Sets up the fourteenth Cls4 exercise screen through ClsM. It shows z76 at 40 seconds, links to
 * P14, P15 and Cl4Act, and opens the Cls4 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls4 (z76, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer14, 0);
        // z77 is the fifteenth and last row of Cl4Act, so this screen names the final exercise as
        // its next one.
        exercise(R.string.z76, R.string.Desc_z76, "z76.gif", "5P_54Ds7-D4", R.string.z77, 40);
        chain(P14.class, P15.class, Cl4Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4NoEquip(this);
    }
}
