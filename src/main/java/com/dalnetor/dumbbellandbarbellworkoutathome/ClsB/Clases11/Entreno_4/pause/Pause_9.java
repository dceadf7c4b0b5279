/*
 * Sets up a pause screen of the Clases11 Entreno_4 routine through ClsP's data() and info() hooks.
 * It passes the barra_m3_1 exercise resources with the ejer9 view id, links MainActivity8 and
 * MainActivity9, and opens DialogInfoWeider from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_9 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_03, R.id.ejer9, 0);
        // The last argument is 90 here, where the other pauses shown for this routine pass 60. The
        // fifth argument is a separate string id from the first, here man_m3_6, and it is passed
        // on unchanged.
        exercise(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", R.string.man_m3_6, 90);
        chain(MainActivity8.class, MainActivity9.class, Clase11ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
