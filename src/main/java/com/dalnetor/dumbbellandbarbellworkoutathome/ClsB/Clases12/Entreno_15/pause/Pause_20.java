/*
 * Rest screen in the Entreno_15 sequence. data() passes the layout, exercise resources and
 * adjoining workout classes to ClsP setters, and info() opens the routine's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_20 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer20, 0);
        // Pause_21 has an identical exercise call. man_m3_10 is the seventh row registered in
        // Clase12ActivityEntreno15.
        exercise(R.string.man_m3_10, R.string.Desc_man_m3_10, "man_m3_10.gif", "fPjRfkdWDZc", R.string.man_m3_10, 60);
        // MainActivity19 and MainActivity20 follow the rule of one workout one below this pause's
        // number and one equal to it.
        chain(MainActivity19.class, MainActivity20.class, Clase12ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno7(this);
    }
}
