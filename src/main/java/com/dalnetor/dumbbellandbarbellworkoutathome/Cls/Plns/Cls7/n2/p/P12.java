/*
 * Fills ClsP's data() and info() hooks for level 2 get-ready screen 12. The dialog used is
 * DialogInfoClases7Nivel2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Plns.Cls7.n2 (z55, 60 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer12, 0);
        // R.string.z45 is row 11 of C7ActN2, the exercise just before z55. 60 is the level 2
        // get-ready seconds value, against 40 in the rows.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z45, 60);
        // Passes M11 and M12, the exercise screens numbered one below 12 and equal to 12, then
        // home C7ActN2.
        chain(M11.class, M12.class, C7ActN2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases7Nivel2(this);
    }
}
