/*
 * Defines the pause between MainActivity6 and MainActivity7 of Entreno_17. data() passes fixed
 * resources and neighbour classes to inherited ClsP helpers, and info() shows the routine's info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_7 extends ClsP {
    @Override
    protected void data() {
        // The view id ejer7 matches this class's number, as the ejer id does in every screen class
        // of both routines.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer7, 0);
        // Shows barra_m3_10 with its description and gif. The fifth argument here is barra_m3_26,
        // the exercise that MainActivity4 and MainActivity6 pass first, so it is not the same as
        // the first argument.
        exercise(R.string.barra_m3_10, R.string.Desc_barra_m3_10, "barra_m3_10.gif", "E3_Kr-3FZwE", R.string.barra_m3_26, 60);
        chain(MainActivity6.class, MainActivity7.class, Clase13ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno10(this);
    }
}
