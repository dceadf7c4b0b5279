/*
 * Sets up the pause between MainActivity1 and MainActivity2 in training 1 of program 13. data()
 * passes ClsP the giant-set layout, the id ejer2 and the exercise resources, and info() opens
 * DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_2 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer2, 0);
        // The pause shows man_m1_7 and passes man_m1_1 as the fifth argument. man_m1_7 in turn
        // appears as the fifth argument of Pause_6, with the count 10 in both.
        exercise(R.string.man_m1_7, R.string.Desc_man_m1_7, "man_m1_7.gif", "tS0dRJl1nf0", R.string.man_m1_1, 10);
        chain(MainActivity1.class, MainActivity2.class, Clase13ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
