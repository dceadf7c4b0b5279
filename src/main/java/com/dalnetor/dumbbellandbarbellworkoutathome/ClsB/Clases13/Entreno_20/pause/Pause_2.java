/*
 * Defines Entreno_20 pause 2 on ClsP. data sets the weider layout and image, the barra_m3_1
 * exercise and the chain to MainActivity1, MainActivity2 and the routine class. info opens
 * DialogInfoClase9Entreno13 for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_2 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer2, 0);
        // The first four arguments equal those of this routine's MainActivity2. Only the trailing
        // number differs: 60 here against 35 there, which separates the pause from the workout
        // that shares its exercise.
        exercise(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", R.string.barra_m3_1, 60);
        chain(MainActivity1.class, MainActivity2.class, Clase13ActivityEntreno20.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The dialog is constructed and immediately dropped, so its constructor must do all of the
        // showing.
        new DialogInfoClase9Entreno13(this);
    }
}
