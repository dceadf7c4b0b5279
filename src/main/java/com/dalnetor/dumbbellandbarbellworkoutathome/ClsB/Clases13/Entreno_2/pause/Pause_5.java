/*
 * Sets up a ClsP screen with the giant-set layout and image, R.id.ejer5, the barra_m2_2 exercise
 * and the classes it chains to. info() shows DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_5 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer5, 0);
        // The exercise is barra_m2_2 with man_m2_1 in the fifth slot. In Clase13ActivityEntreno2,
        // man_m2_1 is the first row and barra_m2_2 the second.
        exercise(R.string.barra_m2_2, R.string.Desc_barra_m2_2, "barra_m2_2.gif", "MEdbLbPm65E", R.string.man_m2_1, 10);
        // MainActivity4 and MainActivity5 are one below this class's number, then equal to it.
        chain(MainActivity4.class, MainActivity5.class, Clase13ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
