/*
 * Configures the Ent18 get-ready step between M12 and M13; data() passes layout, exercise and
 * neighbours, and info() builds the Ent18 dialog from this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 13 of Cls.Plns.Cls6.n2.Ent18 (z45, 40 s), generated from the chain data.
 */
public class P13 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer13, 0);
        // z45 is the thirteenth overview row, its second appearance after row 5, which P5 also
        // shows; the fifth argument z74 is P12's exercise.
        exercise(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", R.string.z74, 40);
        chain(M12.class, M13.class, Clase6Nivel2Entreno18.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno18(this);
    }
}
