/*
 * Exercise screen in the Entreno_15 superset run, configured via ClsM's data() and info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity19 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer19, 0);
        // Starts the man_m7_10 / man_m7_20 pairing that MainActivity20 through 23 keep
        // alternating; the fifth argument names the exercise that follows.
        exercise(R.string.man_m7_10, R.string.Desc_man_m7_10, "man_m7_10.gif", "O3RNgQlnXtc", R.string.man_m7_20, 35);
        // Sits between Pause_19 and Pause_20; the third class, Clase10ActivityEntreno15, is the
        // same in every screen of this run.
        chain(Pause_19.class, Pause_20.class, Clase10ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
