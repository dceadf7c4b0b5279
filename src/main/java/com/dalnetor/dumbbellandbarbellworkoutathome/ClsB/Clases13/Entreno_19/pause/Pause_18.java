/*
 * Configures the pause between MainActivity17 and MainActivity18 of Entreno_19. data() gives ClsP
 * the layout, image, view id, exercise resources and neighbours, and info() opens
 * DialogInfoClase9Entreno12, as in every Entreno_19 pause shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_18 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // Copies Pause_17's exercise call. MainActivity17, named first here, is Pause_17's next
        // screen, so the two pauses are joined by that one step.
        exercise(R.string.barra_m6_7, R.string.Desc_barra_m6_7, "barra_m6_7.gif", "6ziWZDfg4no", R.string.barra_m6_7, 60);
        chain(MainActivity17.class, MainActivity18.class, Clase13ActivityEntreno19.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
