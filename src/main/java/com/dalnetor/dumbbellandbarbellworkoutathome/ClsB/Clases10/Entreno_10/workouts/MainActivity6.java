/*
 * Configures the Entreno_10 workout screen for view id ejer6, still on barra_m2_12. It is named
 * between Pause_6 and Pause_7 and constructs DialogInfoClase9Entreno6 from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer6, 0);
        // The fifth id is man_m2_3, which MainActivity7, MainActivity8, Pause_8 and Pause_9 all
        // pass as their first exercise id. The other values stay those of barra_m2_12.
        exercise(R.string.barra_m2_12, R.string.Desc_barra_m2_12, "barra_m2_12.gif", "o9Fhu6_0WL0", R.string.man_m2_3, 35);
        chain(Pause_6.class, Pause_7.class, Clase10ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno6(this);
    }
}
