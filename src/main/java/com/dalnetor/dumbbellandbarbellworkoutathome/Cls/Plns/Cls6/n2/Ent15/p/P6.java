/*
 * Gives get-ready screen 6 of the Ent15 training, between M5 and M6, its layout, view id, exercise
 * and links in data(), and info() builds the Ent15 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Plns.Cls6.n2.Ent15 (z11, 40 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer6, 0);
        // z11 is row 6 and R.string.z28 row 5, the first copy of z28; M5 shows that z28 and M6
        // shows this z11.
        exercise(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", R.string.z28, 40);
        // Between M5 and M6; M5 names P6 as next and M6 names P6 as earlier.
        chain(M5.class, M6.class, Clase6Nivel2Entreno15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno15(this);
    }
}
