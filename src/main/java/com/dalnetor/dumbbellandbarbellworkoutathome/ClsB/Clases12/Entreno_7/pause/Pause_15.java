/*
 * Configures the Entreno_7 pause between MainActivity14 and MainActivity15, passing its screen
 * resources, the exercise man_m1_3 and its navigation targets to inherited ClsP calls.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer15, 0);
        exercise(R.string.man_m1_3, R.string.Desc_man_m1_3, "man_m1_3.gif", "rYuHLRqaFtk", R.string.man_m1_3, 60);
        // Chain targets take the same shape as in Entreno_6, but the third is
        // Clase12ActivityEntreno7, the class whose rows list man_m1_3 as the fifth entry.
        chain(MainActivity14.class, MainActivity15.class, Clase12ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno14(this);
    }
}
