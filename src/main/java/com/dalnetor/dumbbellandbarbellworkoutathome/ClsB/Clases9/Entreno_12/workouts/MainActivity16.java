/*
 * Sets up step 16 of the Entreno_12 routine through ClsM, showing barra_m6_7, the sixth row on the
 * routine home.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity16 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer16, 0);
        // All four exercise keys are barra_m6_7; Pause_17 and Pause_18 make the same call with 60
        // in place of 35.
        exercise(R.string.barra_m6_7, R.string.Desc_barra_m6_7, "barra_m6_7.gif", "6ziWZDfg4no", R.string.barra_m6_7, 35);
        // Pause_16 and Pause_17 fill the first two places, and Pause_17 names this class first in
        // its own chain call.
        chain(Pause_16.class, Pause_17.class, Clase9ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
