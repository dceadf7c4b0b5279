/*
 * Defines pause 13 of the Entreno_3 routine on ClsP. data() sets up screen, exercise and chain
 * data for inherited calls, and info() builds a DialogInfoGiantSet around this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_13 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer13, 0);
        // The final argument is 70 here, while most pauses shown pass 10. Pause_22 and Pause_7
        // also pass 70, and the workout steps pass 35.
        exercise(R.string.barra_m3_5, R.string.Desc_barra_m3_5, "barra_m3_5.gif", "_aokq5sk1fw", R.string.barra_m3_8, 70);
        // MainActivity12 precedes this pause and MainActivity13 follows it.
        chain(MainActivity12.class, MainActivity13.class, Clase13ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
