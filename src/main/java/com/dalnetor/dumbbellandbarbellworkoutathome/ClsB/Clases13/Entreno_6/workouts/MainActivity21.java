/*
 * Sets up a workout screen of the sixth routine for ClsM with the man_m9_5 exercise, chained to
 * Pause_21 and Pause_22, and opens DialogInfoGiantSet from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity21 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_06, R.id.ejer21, 0);
        // MainActivity24 passes these same exercise arguments. R.string.man_m9_6, the fifth, is
        // the exercise string of MainActivity22.
        exercise(R.string.man_m9_5, R.string.Desc_man_m9_5, "man_m9_5.gif", "SvMKXlMRVh0", R.string.man_m9_6, 35);
        // Pause_22 is also named first by MainActivity22, so the two screens share that class.
        chain(Pause_21.class, Pause_22.class, Clase13ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
