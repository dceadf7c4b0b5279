/*
 * Sets up the ejer11 ClsM screen of Entreno_6 with man_m7_1 and the literal 35, chaining Pause_11,
 * Pause_12 and Clase11ActivityEntreno6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity11 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer11, 0);
        // Pause_11 passes the same first five arguments but 60 in place of 35.
        exercise(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", R.string.man_m7_1, 35);
        // MainActivityN passes Pause_N and then Pause_N+1, here 11 and 12.
        chain(Pause_11.class, Pause_12.class, Clase11ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The dialog object is discarded, so its constructor must do any work.
        new DialogInfoClase14(this);
    }
}
