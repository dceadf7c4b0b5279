/*
 * Sets up a ClsP step of Clase12ActivityEntreno9: data() provides drawable clases_b_16, view id
 * ejer16, the barra_m9_4 exercise and classes MainActivity15 and MainActivity16 of Entreno_9, and
 * info() shows DialogInfoClase16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_16 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer16, 0);
        // The fifth argument is man_m3_6, unlike Pause_17 and Pause_18 of this package, which pass
        // barra_m9_4 in both positions.
        exercise(R.string.barra_m9_4, R.string.Desc_barra_m9_4, "barra_m9_4.gif", "qIvyeeHmMRQ", R.string.man_m3_6, 60);
        // These are the Entreno_9 workout classes, not the Entreno_8 classes of the same names.
        chain(MainActivity15.class, MainActivity16.class, Clase12ActivityEntreno9.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
