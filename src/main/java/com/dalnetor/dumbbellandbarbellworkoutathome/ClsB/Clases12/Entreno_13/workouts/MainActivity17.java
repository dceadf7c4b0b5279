/*
 * Exercise step 17 of Entreno_13, linked from Pause_17 to Pause_18 and configured through the
 * overridden ClsM hooks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity17 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer17, 0);
        // This call is identical to MainActivity16's exercise call. The two screens differ only in
        // R.id.ejer17 and in the pauses passed to chain.
        exercise(R.string.man_m8_14, R.string.Desc_man_m8_14, "man_m8_14.gif", "srnTNb93xU4", R.string.man_m8_14, 35);
        chain(Pause_17.class, Pause_18.class, Clase12ActivityEntreno13.class);
        // closeLayout is an inherited field assigned after the three calls, with the same value on
        // every screen of this routine.
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno5(this);
    }
}
