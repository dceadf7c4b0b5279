/*
 * Entreno_5 workout screen between Pause_14 and Pause_15, built on ClsM. It shows barra_m8_7, the
 * first row with an m8 key in Clase10ActivityEntreno5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity14 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer14, 0);
        // The fifth slot equals the first because Pause_15 and MainActivity15, the next screens,
        // also show barra_m8_7.
        exercise(R.string.barra_m8_7, R.string.Desc_barra_m8_7, "barra_m8_7.gif", "ArEkpNtyN3k", R.string.barra_m8_7, 35);
        // Workouts use the order pause before, pause after, routine screen, mirroring the pauses'
        // own chain().
        chain(Pause_14.class, Pause_15.class, Clase10ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno1(this);
    }
}
