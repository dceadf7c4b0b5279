/*
 * Sets up a workout screen of the sixth routine for ClsM with the barra_m9_2 exercise, chained to
 * Pause_10 and Pause_11, and opens DialogInfoGiantSet from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_06, R.id.ejer10, 0);
        // Pause_11 passes R.string.barra_m9_12 first and this screen's R.string.barra_m9_2 fifth,
        // which reverses the two strings given here.
        exercise(R.string.barra_m9_2, R.string.Desc_barra_m9_2, "barra_m9_2.gif", "47O2YtExQQg", R.string.barra_m9_12, 35);
        chain(Pause_10.class, Pause_11.class, Clase13ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
