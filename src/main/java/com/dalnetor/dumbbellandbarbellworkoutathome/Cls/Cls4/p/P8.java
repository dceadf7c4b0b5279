/*
 * Sets up the Cls4 get-ready step for exercise 8 through ClsP. It shows z62 at 40 seconds with the
 * preceding title z44, links to M7, M8 and Cl4Act, and opens the Cls4 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 8 of Cls.Cls4 (z62, 40 s), generated from the chain data.
 */
public class P8 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer8, 0);
        exercise(R.string.z62, R.string.Desc_z62, "z62.gif", "8bOE-awwvdc", R.string.z44, 40);
        // The links are the M class one below this number, the M class with the same number, then
        // Cl4Act.
        chain(M7.class, M8.class, Cl4Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4NoEquip(this);
    }
}
