/*
 * Configures pause screen 9 of Entreno_7 on ClsP with barra_m3_11 resources, chaining
 * MainActivity8 and MainActivity9, and opens DialogInfoClase15 from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_9 extends ClsP {
    @Override
    protected void data() {
        // Each screen passes the ejer id with its own number, here ejer9, along with the shared
        // layout and image.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer9, 0);
        // 60 is the pause value, and the exercise resources match the third row of
        // Clase11ActivityEntreno7.
        exercise(R.string.barra_m3_11, R.string.Desc_barra_m3_11, "barra_m3_11.gif", "zaeHcX6VDFU", R.string.barra_m3_11, 60);
        chain(MainActivity8.class, MainActivity9.class, Clase11ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
