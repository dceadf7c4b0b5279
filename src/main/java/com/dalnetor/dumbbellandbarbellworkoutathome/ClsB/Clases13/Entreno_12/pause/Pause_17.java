/*
 * Configures the Entreno_12 pause screen bound to R.id.ejer17, which extends ClsP rather than
 * ClsM. data() passes its values to inherited methods, and info() opens DialogInfoClase9Entreno5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_17 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer17, 0);
        // The first argument is man_m8_14, MainActivity17's exercise, and the fifth is
        // MainActivity16's exercise, also man_m8_14. Pause screens pass 60 here where workout
        // screens pass 35.
        exercise(R.string.man_m8_14, R.string.Desc_man_m8_14, "man_m8_14.gif", "srnTNb93xU4", R.string.man_m8_14, 60);
        chain(MainActivity16.class, MainActivity17.class, Clase13ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno5(this);
    }
}
