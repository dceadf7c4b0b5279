/*
 * Configures the Entreno_19 exercise screen between Pause_8 and Pause_9. data() hands layout,
 * image, exercise and neighbours to ClsM, and info() opens the shared dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity8 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer8, 0);
        // This repeats MainActivity7's call. Pause_9 shows the same barra_m7_12 exercise with 60
        // instead of 35.
        exercise(R.string.barra_m7_12, R.string.Desc_barra_m7_12, "barra_m7_12.gif", "5pr-9FUZFX0", R.string.barra_m7_12, 35);
        // Pause_9 names this class first, so it follows this screen directly.
        chain(Pause_8.class, Pause_9.class, Clase10ActivityEntreno19.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
