/*
 * Configures pause screen 15 of the Entreno_12 routine on ClsP, showing barra_m6_1 with 60 as the
 * last argument rather than the 35 that step screens pass.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer15, 0);
        exercise(R.string.barra_m6_1, R.string.Desc_barra_m6_1, "barra_m6_1.gif", "sZkBV9rtU_k", R.string.barra_m6_1, 60);
        // MainActivity14 and MainActivity15 surround this pause. Both of those step screens show
        // barra_m6_1 too, and each names Pause_15 in its own chain call.
        chain(MainActivity14.class, MainActivity15.class, Clase9ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
