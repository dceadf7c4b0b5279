/*
 * Configures pause screen 11 of the Entreno_12 routine on ClsP. It has the same shape as a step
 * screen, but it passes 60 instead of 35 and points back to the step screens around it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer11, 0);
        exercise(R.string.barra_m7_22, R.string.Desc_barra_m7_22, "barra_m7_22.gif", "G82bd1oOk1E", R.string.barra_m7_22, 60);
        // A pause screen lists MainActivity10 and then MainActivity11, the N-1 and N step screens,
        // followed by the routine home.
        chain(MainActivity10.class, MainActivity11.class, Clase9ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
