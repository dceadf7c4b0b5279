/*
 * Workout screen between Pause_17 and Pause_18, configured by data() through ClsM, with info()
 * opening DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity17 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_07, R.id.ejer17, 0);
        // Pause_18 passes barra_m6_8, this screen's exercise, as its own fifth argument, and
        // barra_m6_6 here is MainActivity18's exercise.
        exercise(R.string.barra_m6_8, R.string.Desc_barra_m6_8, "barra_m6_8.gif", "w8tq3-9aLWc", R.string.barra_m6_6, 35);
        chain(Pause_17.class, Pause_18.class, Clase10ActivityEntreno18.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
