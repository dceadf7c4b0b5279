/*
 * Configures step 20 of Entreno_8 for ClsM. It is the middle barra_m6_10 step, between Pause_20
 * and Pause_21.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity20 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer20, 0);
        // Both ids are barra_m6_10. Pause_21, which follows, keeps the same pair.
        exercise(R.string.barra_m6_10, R.string.Desc_barra_m6_10, "barra_m6_10.gif", "2UcTzFrPGJ0", R.string.barra_m6_10, 35);
        chain(Pause_20.class, Pause_21.class, Clase10ActivityEntreno8.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // info() passes this activity to DialogInfoClase9Entreno4 and drops the new object.
        new DialogInfoClase9Entreno4(this);
    }
}
