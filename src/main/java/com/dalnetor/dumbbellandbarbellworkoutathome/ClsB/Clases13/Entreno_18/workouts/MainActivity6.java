/*
 * Configures exercise step 6 of Entreno_18, placed between Pause_6 and Pause_7. data() passes ClsM
 * its layout, image, id, exercise and neighbours, and info() opens the Entreno_18 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer6, 0);
        // The fifth resource, barra_m8_9, is the exercise that Pause_7 and MainActivity8 show.
        // Pause_7 in turn names this step's man_m8_15 as its own fifth.
        exercise(R.string.man_m8_15, R.string.Desc_man_m8_15, "man_m8_15.gif", "ClC3hbqmor0", R.string.barra_m8_9, 35);
        chain(Pause_6.class, Pause_7.class, Clase13ActivityEntreno18.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno11(this);
    }
}
