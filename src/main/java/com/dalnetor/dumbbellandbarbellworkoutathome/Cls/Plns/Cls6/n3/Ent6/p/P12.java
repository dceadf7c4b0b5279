/*
 * Configures a 40-second step for z73, the twelfth row of Clase6Nivel3Entreno6, at ejer12, chained
 * between M11 and M12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Plns.Cls6.n3.Ent6 (z73, 40 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer12, 0);
        // z22 is the eleventh row, right before z73, and M11, which shows z22, names z73 as its
        // next exercise.
        exercise(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", R.string.z22, 40);
        // M11 fills the first class slot and M12 the second; M11 passes P12 as its second class
        // argument.
        chain(M11.class, M12.class, Clase6Nivel3Entreno6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno6(this);
    }
}
