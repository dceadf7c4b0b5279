/*
 * Workout screen entered via Pause_19 and left via Pause_20, configured through inherited ClsM
 * helpers, with DialogInfoSuperSet shown by info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity19 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_07, R.id.ejer19, 0);
        // barra_m6_10 in the fifth position matches MainActivity20. From this screen on,
        // barra_m6_5 and barra_m6_10 alternate up to MainActivity24.
        exercise(R.string.barra_m6_5, R.string.Desc_barra_m6_5, "barra_m6_5.gif", "m0ehlaZL1TM", R.string.barra_m6_10, 35);
        chain(Pause_19.class, Pause_20.class, Clase10ActivityEntreno18.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
