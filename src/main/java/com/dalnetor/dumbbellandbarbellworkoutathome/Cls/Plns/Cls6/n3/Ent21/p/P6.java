/*
 * Configures the z15 step between M5 and M6 of training 21 through inherited ClsP calls, with a
 * 25-second value and the training's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.Clase6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.DialogInfoClases6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Plns.Cls6.n3.Ent21 (z15, 25 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer6, 8);
        // z88 is M5's exercise, and M5 passes z15, this class's exercise, as its own fifth
        // argument, so the pair name each other.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z88, 25);
        // The order is previous, next, overview. Swapping M5 and M6 would contradict those two
        // classes, which name P6 in second and first place.
        chain(M5.class, M6.class, Clase6Nivel3Entreno21.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno21(this);
    }
}
