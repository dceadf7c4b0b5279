/*
 * Configures the opening workout step of this giant-set routine through ClsM. data() sets the
 * layout with the ejer1 id, the exercise and its neighbours, and info() opens the giant-set
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity1 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer1, 0);
        exercise(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", R.string.man_m1_7, 35);
        // A null first argument marks that no screen comes before this one; Pause_2 comes next,
        // and Pause_2 names this class as its own previous step.
        chain(null, Pause_2.class, Clase12ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
