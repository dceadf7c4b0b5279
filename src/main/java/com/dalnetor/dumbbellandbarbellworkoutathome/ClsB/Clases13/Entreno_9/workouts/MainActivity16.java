/*
 * Sets up workout step 16 of Entreno_9. data() feeds home row 6's barra_m9_8 values to inherited
 * ClsM calls, and info() opens DialogInfoClase9Entreno2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity16 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer16, 0);
        // barra_m9_8 fills both the title and the fifth slot, with row 6's gif and key and the 35
        // shared with the home rows.
        exercise(R.string.barra_m9_8, R.string.Desc_barra_m9_8, "barra_m9_8.gif", "ZKWJK4TNk4k", R.string.barra_m9_8, 35);
        // Pause_16 comes first, Pause_17 second and Clase13ActivityEntreno9 third.
        chain(Pause_16.class, Pause_17.class, Clase13ActivityEntreno9.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // No field keeps the dialog, so it acts only while being constructed.
        new DialogInfoClase9Entreno2(this);
    }
}
