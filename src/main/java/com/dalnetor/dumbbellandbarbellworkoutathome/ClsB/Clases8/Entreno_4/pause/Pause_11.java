/*
 * Configures a pause screen of the Entreno_4 routine as a ClsP subclass. data() passes the weider
 * layout, view id ejer11, the barra_m7_9 exercise and the MainActivity10 and MainActivity11
 * classes to inherited helpers, and info() builds DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_08, R.id.ejer11, 0);
        // This is the exercise MainActivity10 shows, but with 60 in the last slot where every
        // workout screen passes 35.
        exercise(R.string.barra_m7_9, R.string.Desc_barra_m7_9, "barra_m7_9.gif", "CpQdOYwppbw", R.string.barra_m7_9, 60);
        chain(MainActivity10.class, MainActivity11.class, Clase8ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
