/*
 * Sets up a ClsP screen with the giant-set layout, image and R.id.ejer13, one exercise's resources
 * and the classes MainActivity12, MainActivity13 and Clase13ActivityEntreno2. info() shows
 * DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_13 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer13, 0);
        // The last argument is 70, not the 10 passed by Pause_3, Pause_5, Pause_11, Pause_15 and
        // Pause_26. The man_m2_4 and barra_m2_10 pair matches MainActivity14's call.
        exercise(R.string.man_m2_4, R.string.Desc_man_m2_4, "man_m2_4.gif", "7dN7GGlBHP4", R.string.barra_m2_10, 70);
        chain(MainActivity12.class, MainActivity13.class, Clase13ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
