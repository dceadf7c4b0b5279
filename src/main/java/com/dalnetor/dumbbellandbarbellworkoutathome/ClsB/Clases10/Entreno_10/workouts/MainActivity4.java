/*
 * Configures the Entreno_10 workout screen for view id ejer4 with the barra_m2_12 exercise, named
 * between Pause_4 and Pause_5. info() constructs DialogInfoClase9Entreno6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity4 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer4, 0);
        // MainActivity6 repeats these first four exercise values and the 35, and differs only in
        // its fifth id. Changes to barra_m2_12's string ids, gif name or identifier therefore
        // affect both classes.
        exercise(R.string.barra_m2_12, R.string.Desc_barra_m2_12, "barra_m2_12.gif", "o9Fhu6_0WL0", R.string.barra_m2_12, 35);
        chain(Pause_4.class, Pause_5.class, Clase10ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno6(this);
    }
}
