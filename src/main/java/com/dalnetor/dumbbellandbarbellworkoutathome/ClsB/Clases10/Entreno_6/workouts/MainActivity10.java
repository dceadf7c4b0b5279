/*
 * Sets up workout screen 10 of Entreno_6 via the data() and info() hooks of ClsM. It passes a
 * layout, one exercise with 35 and the neighbouring pause classes to the base class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer10, 0);
        // barra_m2_17 is also the exercise Pause_11 names, and Pause_11 is one of the two pauses
        // chained here.
        exercise(R.string.barra_m2_17, R.string.Desc_barra_m2_17, "barra_m2_17.gif", "bH4BnTbBrf0", R.string.barra_m2_17, 35);
        // Passes the pause with this class's number and the next one. Pause_11 lists
        // MainActivity10 first, so each class names the other.
        chain(Pause_10.class, Pause_11.class, Clase10ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
