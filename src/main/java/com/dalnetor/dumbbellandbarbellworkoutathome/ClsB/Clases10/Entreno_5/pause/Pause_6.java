/*
 * Entreno_5 rest screen between MainActivity5 and MainActivity6 on ClsP, identical in exercise
 * data to Pause_5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_6 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer6, 0);
        // The last pause on barra_m1_14 before Pause_7 changes the first key to man_m1_5.
        exercise(R.string.barra_m1_14, R.string.Desc_barra_m1_14, "barra_m1_14.gif", "GunhvoHyarM", R.string.barra_m1_14, 60);
        // MainActivity5 comes before and MainActivity6 after, as in every pause.
        chain(MainActivity5.class, MainActivity6.class, Clase10ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno1(this);
    }
}
