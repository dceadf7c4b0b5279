/*
 * Configures step screen P7 of Ent6 for z15 at position 7 (ejer7), between M6, whose chain lists
 * P7 second, and M7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 7 of Cls.Plns.Cls6.n2.Ent6 (z15, 40 s), generated from the chain data.
 */
public class P7 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer7, 0);
        // z11, the fifth title, is the exercise at position 6 just before; M6 passes z15 in that
        // slot instead.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z11, 40);
        chain(M6.class, M7.class, Clase6Nivel2Entreno6.class);
    }

    /**
     * Shows the Ent6 info dialog using this screen as its Context.
     */
    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno6(this);
    }
}
