/*
 * Configures workout step 18 through ClsM. data() passes the layout with the ejer18 id, the
 * exercise and the surrounding pauses, and info() opens the giant-set dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer18, 0);
        // Unlike MainActivity15, which has the same exercise, the fifth resource here is
        // man_m1_16, because step 19 moves on to a different exercise.
        exercise(R.string.barra_m1_7, R.string.Desc_barra_m1_7, "barra_m1_7.gif", "ECw9noQZVXE", R.string.man_m1_16, 35);
        chain(Pause_18.class, Pause_19.class, Clase12ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
