/*
 * Sets up a pause screen of the Clases11 Entreno_4 routine through ClsP's data() and info() hooks.
 * It passes the barra_m3_12 exercise resources, the ejer14 view id and its neighbouring workout
 * screens, and opens DialogInfoWeider on request.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_14 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_03, R.id.ejer14, 0);
        exercise(R.string.barra_m3_12, R.string.Desc_barra_m3_12, "barra_m3_12.gif", "mIqi3sd2oDY", R.string.barra_m3_12, 60);
        // Links MainActivity13 and MainActivity14, and MainActivity14 in turn chains Pause_14 and
        // Pause_15, so pause and exercise classes point at each other alternately; a broken pair
        // here would leave the two files disagreeing about their neighbours.
        chain(MainActivity13.class, MainActivity14.class, Clase11ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
