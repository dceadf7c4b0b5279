/*
 * Sets up the Cls4 get-ready step for exercise 7 through ClsP. It shows z44 at 40 seconds with the
 * preceding title z49, links to M6, M7 and Cl4Act, and opens the Cls4 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Cls4 (z44, 40 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer7, 0);
        // z49 comes before z44 in Cl4Act's rows despite its higher number, so the predecessor
        // follows the list order.
        exercise(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", R.string.z49, 40);
        chain(M6.class, M7.class, Cl4Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4NoEquip(this);
    }
}
