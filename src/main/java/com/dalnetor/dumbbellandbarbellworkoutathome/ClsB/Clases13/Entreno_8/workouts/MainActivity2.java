/*
 * Sets up exercise step two of routine eight on ClsM, the step after MainActivity1. data()
 * supplies the shared layout and image, step id ejer2, the exercise and its pauses. info() creates
 * the help dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity2 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer2, 0);
        // This call is the same as MainActivity1's except for the step id above: barra_m1_3 is
        // passed in both name positions, with 35 at the end.
        exercise(R.string.barra_m1_3, R.string.Desc_barra_m1_3, "barra_m1_3.gif", "KI05yvHOIBk", R.string.barra_m1_3, 35);
        // Unlike MainActivity1, this step passes a real class first, Pause_2, then Pause_3,
        // following the N and N+1 rule.
        chain(Pause_2.class, Pause_3.class, Clase13ActivityEntreno8.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The help dialog is created and not kept.
        new DialogInfoClase9Entreno1(this);
    }
}
