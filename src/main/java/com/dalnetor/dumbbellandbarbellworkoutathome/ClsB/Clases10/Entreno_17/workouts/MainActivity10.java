/*
 * Defines workout screen 10 of the superset routine. data() passes the superset layout, image,
 * ejer10 id, exercise and Pause_10 with Pause_11, and info() opens DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_06, R.id.ejer10, 0);
        // All exercise values, including the fifth argument man_m9_8, repeat MainActivity8's. Only
        // the id and the linked pauses differ.
        exercise(R.string.man_m9_5, R.string.Desc_man_m9_5, "man_m9_5.gif", "SvMKXlMRVh0", R.string.man_m9_8, 35);
        // The pause classes are this screen's own number followed by the next one, in the same
        // order as the other workout screens of this routine.
        chain(Pause_10.class, Pause_11.class, Clase10ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
