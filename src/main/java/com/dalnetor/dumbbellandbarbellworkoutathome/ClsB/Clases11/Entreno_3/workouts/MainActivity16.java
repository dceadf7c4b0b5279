/*
 * Provides step 16 of the third workout to ClsM: the screen, the barra_m8_3 exercise with its own
 * title in fifth place, and the chained pauses 16 and 17. Its info() hook opens
 * DialogInfoClase9Entreno1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity16 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer16, 0);
        // These are the same resources that Pause_16 passes, so the pause before this step and the
        // step itself show one exercise.
        exercise(R.string.barra_m8_3, R.string.Desc_barra_m8_3, "barra_m8_3.gif", "TuJr1qIi23A", R.string.barra_m8_3, 35);
        chain(Pause_16.class, Pause_17.class, Clase11ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno1(this);
    }
}
