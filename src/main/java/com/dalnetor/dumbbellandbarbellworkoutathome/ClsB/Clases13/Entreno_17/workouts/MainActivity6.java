/*
 * Defines a workout screen of Entreno_17 for ClsM. data() hands fixed resources and neighbour
 * classes to inherited helpers, and info() shows the routine's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer6, 0);
        // Shows barra_m3_26, but the fifth argument is barra_m3_10. barra_m3_10 is the exercise
        // Pause_7, Pause_9 and MainActivity8 pass first.
        exercise(R.string.barra_m3_26, R.string.Desc_barra_m3_26, "barra_m3_26.gif", "ImbwIYYQu18", R.string.barra_m3_10, 35);
        // Links Pause_6 before and Pause_7 after, then Clase13ActivityEntreno17.
        chain(Pause_6.class, Pause_7.class, Clase13ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno10(this);
    }
}
