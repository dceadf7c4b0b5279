/*
 * Configures the ClsP screen for view id ejer24 of Entreno_13. data() feeds the inherited screen,
 * exercise and chain calls, then assigns closeLayout, and info() builds DialogInfoClase9Entreno6
 * for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_24 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer24, 0);
        // Both the first and fifth string ids are barra_m9_5, matching the exercise of
        // MainActivity23, the first chained class. The final 60 differs from the 35 of
        // MainActivity23.
        exercise(R.string.barra_m9_5, R.string.Desc_barra_m9_5, "barra_m9_5.gif", "pSS4m5o-L2o", R.string.barra_m9_5, 60);
        // Links MainActivity23 and MainActivity24, numbers one below and equal to 24, then the
        // Entreno_13 home class.
        chain(MainActivity23.class, MainActivity24.class, Clase13ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno6(this);
    }
}
