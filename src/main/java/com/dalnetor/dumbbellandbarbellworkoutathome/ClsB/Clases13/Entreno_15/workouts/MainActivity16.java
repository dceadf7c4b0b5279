/*
 * Provides the Entreno_15 workout class numbered 16 as a ClsM subclass, with data() passing
 * constants to inherited methods and info() constructing a DialogInfoClase9Entreno8 with this
 * instance.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity16 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer16, 0);
        // Same call as in MainActivity17, and the first class here whose exercise is man_m6_7.
        // MainActivity15 already names man_m6_7 in its fifth argument.
        exercise(R.string.man_m6_7, R.string.Desc_man_m6_7, "man_m6_7.gif", "AETP48Un85M", R.string.man_m6_7, 35);
        // Pause_16 also appears second in MainActivity15's chain call.
        chain(Pause_16.class, Pause_17.class, Clase13ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
