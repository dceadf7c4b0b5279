/*
 * Rest screen between MainActivity19 and MainActivity20 of Entreno_17. It repeats Pause_19's
 * exercise call except for the fifth argument.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_20 extends ClsP {
    @Override
    protected void data() {
        // ejer20 follows the pause's own number, the same rule the Entreno_16 pauses keep.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer20, 0);
        exercise(R.string.man_m3_10, R.string.Desc_man_m3_10, "man_m3_10.gif", "fPjRfkdWDZc", R.string.man_m3_10, 60);
        // The previous slot here matches Pause_19's next slot, so MainActivity19 sits between the
        // two pauses.
        chain(MainActivity19.class, MainActivity20.class, Clase13ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // As in Pause_19, the dialog is built from this activity.
        new DialogInfoClase9Entreno10(this);
    }
}
