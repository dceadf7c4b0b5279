/*
 * Pause screen of the Entreno_16 weider run, set up via ClsP's data() and info() overrides.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        // R.id.ejer15 matches the class number.
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_05, R.id.ejer15, 0);
        // Same exercise call as Pause_14, so barra_m8_15 is shown again with 60 as the final
        // number.
        exercise(R.string.barra_m8_15, R.string.Desc_barra_m8_15, "barra_m8_15.gif", "rQ8Frwc9Yb8", R.string.barra_m8_15, 60);
        // MainActivity14 is shared: Pause_14 names it second and this pause names it first.
        chain(MainActivity14.class, MainActivity15.class, Clase10ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
