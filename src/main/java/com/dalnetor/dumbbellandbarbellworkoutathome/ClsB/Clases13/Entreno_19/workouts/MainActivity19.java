/*
 * Sets up a ClsM screen with the shared layout and image, R.id.ejer19, the man_m6_10 exercise and
 * its chained classes. info() shows DialogInfoClase9Entreno12 built from this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity19 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer19, 0);
        // R.string.man_m6_10 sits in both the first and fifth slots. MainActivity20 repeats this
        // call unchanged, so only the id and pause classes tell the two apart.
        exercise(R.string.man_m6_10, R.string.Desc_man_m6_10, "man_m6_10.gif", "pBXi5pcnPpE", R.string.man_m6_10, 35);
        // Pause_19 and Pause_20 pair this class's number with the next.
        chain(Pause_19.class, Pause_20.class, Clase13ActivityEntreno19.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
