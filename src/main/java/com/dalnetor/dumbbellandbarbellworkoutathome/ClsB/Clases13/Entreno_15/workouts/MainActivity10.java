/*
 * Defines the Entreno_15 workout class numbered 10 as a ClsM subclass: data() passes fixed layout,
 * exercise and chain constants to inherited methods, and info() constructs a
 * DialogInfoClase9Entreno8 with this instance.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer10, 0);
        // Each workout class shown passes 35 as the final value, against 60 in the pause classes.
        // The first and fifth string ids coincide here.
        exercise(R.string.barra_m7_17, R.string.Desc_barra_m7_17, "barra_m7_17.gif", "2U73BepNO-I", R.string.barra_m7_17, 35);
        chain(Pause_10.class, Pause_11.class, Clase13ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
