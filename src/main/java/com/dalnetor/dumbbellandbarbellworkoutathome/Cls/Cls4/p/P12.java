/*
 * Sets up the Cls4 get-ready step for exercise 12 through ClsP. It shows z93 at 40 seconds with
 * the preceding title z88, links to M11, M12 and Cl4Act, and opens the Cls4 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Cls4 (z93, 40 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer12, 0);
        // z88 is the eleventh row of Cl4Act, directly before z93, so this argument names the
        // exercise just completed.
        exercise(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", R.string.z88, 40);
        chain(M11.class, M12.class, Cl4Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4NoEquip(this);
    }
}
