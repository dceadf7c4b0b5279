/*
 * Sets up workout screen 17 of Entreno_10 through the ClsM hooks. data() passes the weider layout,
 * view id ejer17 and exercise barra_m9_8, and links Pause_17 and Pause_18. info() opens
 * DialogInfoClase9Entreno2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity17 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer17, 0);
        exercise(R.string.barra_m9_8, R.string.Desc_barra_m9_8, "barra_m9_8.gif", "ZKWJK4TNk4k", R.string.barra_m9_8, 35);
        // Both pauses linked here show barra_m9_8 with 60, the same exercise this screen passes
        // with 35.
        chain(Pause_17.class, Pause_18.class, Clase12ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
