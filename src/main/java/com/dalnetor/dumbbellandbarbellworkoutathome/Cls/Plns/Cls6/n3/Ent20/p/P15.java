/*
 * Get-ready step for the tenth exercise (z15) of training 20, set up through ClsP. info() builds
 * the Entreno20 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.DialogInfoClases6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls6.n3.Ent20 (z15, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        // The view id ejer10 is the tenth row, while the class number is 15. The fourth argument
        // is 11, as in M2 to M9 of training 20.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer10, 11);
        // z38 in the fifth slot is the exercise of row 9. This screen gives 40 s, against 35 s in
        // the rows.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z38, 40);
        // M9 is the exercise screen before this step, and M9 itself passes P15 as its second
        // class.
        chain(M9.class, M15.class, Clase6Nivel3Entreno20.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno20(this);
    }
}
