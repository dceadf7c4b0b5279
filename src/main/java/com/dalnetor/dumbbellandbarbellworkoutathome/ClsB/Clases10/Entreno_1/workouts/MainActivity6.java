/*
 * Sets up the Entreno_1 exercise screen numbered 6 through ClsM: data() provides resources, one
 * exercise and the Pause_6/Pause_7 pair, and info() creates DialogInfoClase15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer6, 0);
        // The fifth argument barra_m3_11 differs from the exercise shown and equals the one
        // Pause_7, the second chain class, shows.
        exercise(R.string.man_m3_6, R.string.Desc_man_m3_6, "man_m3_6.gif", "L47_4VQyXho", R.string.barra_m3_11, 35);
        // Pause_6 names this class second. Pause_7 names it first.
        chain(Pause_6.class, Pause_7.class, Clase10ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
