/*
 * Configures the Entreno_22 rest step for R.id.ejer11 by overriding the ClsP methods data() and
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer11, 0);
        // Shows barra_m8_7, the fourth row on Clase10ActivityEntreno22, with the same id in fifth
        // place and the pause value 60.
        exercise(R.string.barra_m8_7, R.string.Desc_barra_m8_7, "barra_m8_7.gif", "ArEkpNtyN3k", R.string.barra_m8_7, 60);
        // Names MainActivity10 and MainActivity11, then Clase10ActivityEntreno22, where the
        // Entreno_21 pauses give Clase10ActivityEntreno21.
        chain(MainActivity10.class, MainActivity11.class, Clase10ActivityEntreno22.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The Entreno_22 steps use DialogInfoClase9Entreno11 instead of the Entreno_21 dialog.
        new DialogInfoClase9Entreno11(this);
    }
}
