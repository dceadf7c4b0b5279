/*
 * Sets up the Entreno_7 pause between MainActivity10 and MainActivity11, giving layout, exercise
 * and neighbour data to the inherited ClsP helpers, and opens DialogInfoClase9Entreno14 from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer11, 0);
        // barra_m2_17 is the fourth row listed by Clase12ActivityEntreno7, and both string
        // arguments name it. The 60 matches the value the Entreno_6 pauses pass.
        exercise(R.string.barra_m2_17, R.string.Desc_barra_m2_17, "barra_m2_17.gif", "bH4BnTbBrf0", R.string.barra_m2_17, 60);
        chain(MainActivity10.class, MainActivity11.class, Clase12ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno14(this);
    }
}
