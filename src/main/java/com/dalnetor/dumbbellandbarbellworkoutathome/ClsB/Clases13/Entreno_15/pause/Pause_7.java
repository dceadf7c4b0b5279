/*
 * Provides the data for the Entreno_15 pause class numbered 7, extending ClsP: data() calls the
 * inherited screen, exercise and chain methods with constants, and info() constructs a
 * DialogInfoClase9Entreno8 with this instance.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_7 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer7, 0);
        // man_m7_34 in the fifth place equals the exercise string of MainActivity6. MainActivity6
        // in turn passes this class's barra_m7_12 in its own fifth place.
        exercise(R.string.barra_m7_12, R.string.Desc_barra_m7_12, "barra_m7_12.gif", "5pr-9FUZFX0", R.string.man_m7_34, 60);
        chain(MainActivity6.class, MainActivity7.class, Clase13ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
