/*
 * Defines pause screen 17 of Entreno_6 by overriding data() and info() of ClsP. The code only
 * hands fixed resources and neighbouring class links to the base class and opens the routine
 * dialog on request.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_17 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer17, 0);
        // Both linked workout screens, MainActivity16 and MainActivity17, use barra_m9_8 as their
        // exercise. The same resource fills the first and fifth string arguments here.
        exercise(R.string.barra_m9_8, R.string.Desc_barra_m9_8, "barra_m9_8.gif", "ZKWJK4TNk4k", R.string.barra_m9_8, 60);
        // MainActivity16 lists Pause_17 second in its own chain, which matches this pause passing
        // it first.
        chain(MainActivity16.class, MainActivity17.class, Clase10ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
