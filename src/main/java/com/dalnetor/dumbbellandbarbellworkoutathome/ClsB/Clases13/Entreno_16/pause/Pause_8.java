/*
 * Rest screen linking MainActivity7 to MainActivity8 in Entreno_16. Its two overrides only supply
 * values to the ClsP base, which carries the behaviour.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_8 extends ClsP {
    @Override
    protected void data() {
        // R.id.ejer8 matches the workout this pause leads into, just as Pause_5 uses ejer5.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer8, 0);
        // These are the same exercise resources as MainActivity8 passes, so the pause shows the
        // coming exercise, with 60 here against 35 on workout screens.
        exercise(R.string.man_m1_5, R.string.Desc_man_m1_5, "man_m1_5.gif", "UhgmoSGxTGU", R.string.man_m1_5, 60);
        chain(MainActivity7.class, MainActivity8.class, Clase13ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno9(this);
    }
}
