/*
 * Configures the ClsP rest step between MainActivity6 and MainActivity7 of Entreno_5. data()
 * passes screen, exercise and chain values and then closeLayout, while info() opens the routine's
 * info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_7 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer7, 0);
        // The exercise changes at this step: the first three arguments match MainActivity7
        // (barra_m7_5) and the fifth matches MainActivity6 (man_m7_15). The closing 60 differs
        // from the 35 that the workouts pass.
        exercise(R.string.barra_m7_5, R.string.Desc_barra_m7_5, "barra_m7_5.gif", "uzgmDpCYrDU", R.string.man_m7_15, 60);
        chain(MainActivity6.class, MainActivity7.class, Clase12ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
