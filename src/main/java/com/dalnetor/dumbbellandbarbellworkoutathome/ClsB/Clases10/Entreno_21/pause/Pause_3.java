/*
 * Sets up the Entreno_21 rest step numbered 3 for ClsP through data() and info(). It is the
 * lowest-numbered pause in this document.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_3 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer3, 0);
        // The title and fifth argument are both barra_m3_8, the exercise MainActivity2 also shows.
        // 60 takes the place of the workouts' 35.
        exercise(R.string.barra_m3_8, R.string.Desc_barra_m3_8, "barra_m3_8.gif", "s9szaaMkMdY", R.string.barra_m3_8, 60);
        chain(MainActivity2.class, MainActivity3.class, Clase10ActivityEntreno21.class);
        // closeLayout is an inherited field assigned directly rather than passed to a call, so it
        // is set only once these calls have run.
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno10(this);
    }
}
