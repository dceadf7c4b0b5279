/*
 * Defines the Entreno_15 workout class numbered 13 on ClsM, with data() supplying constants to
 * inherited methods and info() constructing a DialogInfoClase9Entreno8 with this instance.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity13 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer13, 0);
        // Identical to the exercise call in MainActivity14. The two classes differ only in their
        // ejer id and the pause classes given to chain.
        exercise(R.string.man_m6_13, R.string.Desc_man_m6_13, "man_m6_13.gif", "eYD9KZj9yP8", R.string.man_m6_13, 35);
        // Pause_13 comes before Pause_14, one number behind MainActivity14's pair.
        chain(Pause_13.class, Pause_14.class, Clase13ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
