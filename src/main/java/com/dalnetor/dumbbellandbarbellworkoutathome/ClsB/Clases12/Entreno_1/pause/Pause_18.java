/*
 * Configures the pause screen between workout steps 17 and 18 through ClsP. data() sets the layout
 * with the ejer18 id, the exercise to preview and the neighbouring workout steps. info() opens the
 * giant-set dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_18 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer18, 0);
        // The call is identical to Pause_15's, because steps 17 and 18 repeat the pair from steps
        // 14 and 15: man_m1_4 then barra_m1_7.
        exercise(R.string.barra_m1_7, R.string.Desc_barra_m1_7, "barra_m1_7.gif", "ECw9noQZVXE", R.string.man_m1_4, 10);
        chain(MainActivity17.class, MainActivity18.class, Clase12ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
