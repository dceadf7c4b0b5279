/*
 * Workout screen reached through Pause_10 and left through Pause_11. data() configures it with
 * ClsM helpers, and info() shows DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_07, R.id.ejer10, 0);
        // Same exercise call as MainActivity8, so both screens show man_m6_5 and pass man_m6_8 as
        // the fifth argument.
        exercise(R.string.man_m6_5, R.string.Desc_man_m6_5, "man_m6_5.gif", "oDUJ_NeYJXw", R.string.man_m6_8, 35);
        chain(Pause_10.class, Pause_11.class, Clase10ActivityEntreno18.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
