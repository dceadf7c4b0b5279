/*
 * Configures step screen P9 of Ent6 for z01 at position 9 (ejer9), between M8 and M9, whose chains
 * list P9 second and first.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 9 of Cls.Plns.Cls6.n2.Ent6 (z01, 40 s), generated from the chain data.
 */
public class P9 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer9, 0);
        // z78 is position 8, before this one; this z01 is the second in the rows, so ejer9 is what
        // separates it from position 1.
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z78, 40);
        chain(M8.class, M9.class, Clase6Nivel2Entreno6.class);
    }

    /**
     * Creates the Ent6 info dialog on this screen; the object is not stored.
     */
    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno6(this);
    }
}
