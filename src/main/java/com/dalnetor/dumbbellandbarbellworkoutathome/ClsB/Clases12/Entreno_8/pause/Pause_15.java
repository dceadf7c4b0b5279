/*
 * Sets up a ClsP step of the Clase12ActivityEntreno8 routine: data() hands the inherited screen,
 * exercise and chain calls the layout, drawable clases_b_15, view id ejer15, the barra_m3_4
 * exercise and its neighbour classes, and info() shows DialogInfoClase15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer15, 0);
        // barra_m3_4 appears first and fifth, which is also the first argument MainActivity14 and
        // MainActivity15 give to their own exercise calls.
        exercise(R.string.barra_m3_4, R.string.Desc_barra_m3_4, "barra_m3_4.gif", "QTMg2_gVyXU", R.string.barra_m3_4, 60);
        // MainActivity15 chains Pause_15 as its first class in turn, so renaming or moving either
        // class means editing both chain calls.
        chain(MainActivity14.class, MainActivity15.class, Clase12ActivityEntreno8.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
