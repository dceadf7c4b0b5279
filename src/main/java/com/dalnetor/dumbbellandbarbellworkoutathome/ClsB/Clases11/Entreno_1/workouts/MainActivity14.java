/*
 * Workout screen 14 on ClsM. data() hands over the layout, image and view id ejer14, the man_m3_21
 * exercise data ending in 35, the neighbouring pauses with Clase11ActivityEntreno1, and the
 * close-dialog layout. info() opens the info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity14 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer14, 0);
        // The first and fifth arguments are both man_m3_21. MainActivity15 also shows man_m3_21,
        // which matches this fifth value.
        exercise(R.string.man_m3_21, R.string.Desc_man_m3_21, "man_m3_21.gif", "v7aAWNSzuS8", R.string.man_m3_21, 35);
        chain(Pause_14.class, Pause_15.class, Clase11ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno3(this);
    }
}
