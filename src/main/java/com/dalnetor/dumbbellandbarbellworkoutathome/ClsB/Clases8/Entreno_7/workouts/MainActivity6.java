/*
 * Entreno_7 workout screen for barra_m2_9, chained through ClsM to Pause_6, Pause_7 and
 * Clase8ActivityEntreno7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer6, 0);
        // The fifth slot goes back to barra_m2_1, the title MainActivity7 shows, after
        // MainActivity4 to MainActivity6 run through barra_m2_1, barra_m2_4 and barra_m2_9.
        exercise(R.string.barra_m2_9, R.string.Desc_barra_m2_9, "barra_m2_9.gif", "hd8D9jtXcjM", R.string.barra_m2_1, 35);
        // The two pause classes carry this screen's number and the number after it.
        chain(Pause_6.class, Pause_7.class, Clase8ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
