/*
 * Pause screen of Entreno_7 set up through ClsP hooks; it mirrors the workout screens but chains
 * back to MainActivity10 and MainActivity11 and passes 10 where they pass 35.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer11, 0);
        // The exercise and the fifth argument are the same title here, man_m2_4, so both title
        // slots name one exercise.
        exercise(R.string.man_m2_4, R.string.Desc_man_m2_4, "man_m2_4.gif", "7dN7GGlBHP4", R.string.man_m2_4, 10);
        chain(MainActivity10.class, MainActivity11.class, Clase8ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
