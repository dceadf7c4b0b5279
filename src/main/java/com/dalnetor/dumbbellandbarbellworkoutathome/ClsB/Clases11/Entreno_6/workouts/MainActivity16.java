/*
 * Configures the ejer16 ClsM screen of Entreno_6 for barra_m9_1, chaining Pause_16, Pause_17 and
 * Clase11ActivityEntreno6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity16 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer16, 0);
        // These arguments are identical to MainActivity17's and match the barra_m9_1 row of
        // Clase11ActivityEntreno6, apart from the repeated fifth resource.
        exercise(R.string.barra_m9_1, R.string.Desc_barra_m9_1, "barra_m9_1.gif", "BcYNMC6P5To", R.string.barra_m9_1, 35);
        // Pause_17 lists MainActivity16 and MainActivity17, and this screen lists Pause_16 and
        // Pause_17.
        chain(Pause_16.class, Pause_17.class, Clase11ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // DialogInfoClase14 receives this activity as its only argument.
        new DialogInfoClase14(this);
    }
}
