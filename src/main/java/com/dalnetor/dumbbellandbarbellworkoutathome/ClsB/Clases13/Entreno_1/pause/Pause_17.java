/*
 * Sets up the pause between MainActivity16 and MainActivity17 in training 1 of program 13. data()
 * hands ClsP the giant-set layout, the id ejer17 and the exercise resources, and info() opens
 * DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_17 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer17, 0);
        // The fifth argument barra_m1_2 is the exercise of Pause_16, and this pause's own man_m1_4
        // is also the exercise of MainActivity14.
        exercise(R.string.man_m1_4, R.string.Desc_man_m1_4, "man_m1_4.gif", "LIIHDA4dnPM", R.string.barra_m1_2, 10);
        chain(MainActivity16.class, MainActivity17.class, Clase13ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
