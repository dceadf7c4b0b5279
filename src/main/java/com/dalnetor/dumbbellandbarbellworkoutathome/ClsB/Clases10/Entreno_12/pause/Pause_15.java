/*
 * Describes one rest screen of this routine, between MainActivity14 and MainActivity15, to the
 * inherited ClsP code.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_01, R.id.ejer15, 0);
        // Shows barra_m1_10, the fourth row on the home screen and the fourth entry in
        // DialogInfoWeider, with last value 60.
        exercise(R.string.barra_m1_10, R.string.Desc_barra_m1_10, "barra_m1_10.gif", "yeTtpNDL0k8", R.string.barra_m1_10, 60);
        // The links run previous, next, then the home screen Clase10ActivityEntreno12. The home
        // screen also names ClaseB_10Activity.
        chain(MainActivity14.class, MainActivity15.class, Clase10ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
