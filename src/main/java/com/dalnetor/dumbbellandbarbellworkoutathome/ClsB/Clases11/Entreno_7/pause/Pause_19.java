/*
 * Sets up pause screen 19 of Entreno_7 on ClsP, showing man_m3_21 resources while the fifth
 * argument still names barra_m3_17, and chains MainActivity18 and MainActivity19.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer19, 0);
        // The title and the fifth argument come from separate string resources, so here they
        // differ.
        exercise(R.string.man_m3_21, R.string.Desc_man_m3_21, "man_m3_21.gif", "v7aAWNSzuS8", R.string.barra_m3_17, 60);
        chain(MainActivity18.class, MainActivity19.class, Clase11ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // Uses the same DialogInfoClase15 as every other Entreno_7 step and pause shown.
        new DialogInfoClase15(this);
    }
}
