/*
 * Configures the ClsP step between MainActivity7 and MainActivity8 of Entreno_2. data() hands the
 * base class layout, exercise, links and close layout, and info() builds a DialogInfoClase14 for
 * this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_8 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer8, 0);
        // The same title fills both slots. The call passes 60 where MainActivity8 passes 35 for
        // this exercise.
        exercise(R.string.man_m6_3, R.string.Desc_man_m6_3, "man_m6_3.gif", "OARzmxR_B08", R.string.man_m6_3, 60);
        chain(MainActivity7.class, MainActivity8.class, Clase10ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    /**
     * The dialog object is not kept, so everything it does has to start in its constructor, which
     * receives this activity.
     */
    @Override
    protected void info() {
        new DialogInfoClase14(this);
    }
}
