/*
 * Sets up the rest screen for item ejer15 of this day. data() shows man_m8_1 again, as Pause_14
 * does, with 60 last, and links MainActivity14 and MainActivity15 with the day's home class.
 * info() opens this day's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer15, 0);
        exercise(R.string.man_m8_1, R.string.Desc_man_m8_1, "man_m8_1.gif", "pepNEunDZx4", R.string.man_m8_1, 60);
        chain(MainActivity14.class, MainActivity15.class, Clase12ActivityEntreno13.class);
        // This is assigned inside data() together with the other settings, and is the same layout
        // as every other pause screen shown for this day.
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno5(this);
    }
}
