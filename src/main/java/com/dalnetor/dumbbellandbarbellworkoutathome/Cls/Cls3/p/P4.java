/*
 * Sets up the Cls3 get-ready step for exercise 4 through ClsP. It shows z28 at 40 seconds with the
 * preceding title z21, links to M3, M4 and Cl3Act, and opens the Cls3 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Cls3 (z28, 40 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_03, R.id.ejer4, 0);
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z21, 40);
        // The links are the M class one below this screen's number, the M class with the same
        // number, then Cl3Act. P7 and P14 follow the same pattern.
        chain(M3.class, M4.class, Cl3Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases3NoEquip(this);
    }
}
