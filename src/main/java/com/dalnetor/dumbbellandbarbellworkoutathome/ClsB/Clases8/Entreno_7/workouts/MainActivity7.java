/*
 * Entreno_7 workout screen for barra_m2_1 that repeats MainActivity4's exercise arguments with its
 * own id, ejer7, and the pauses Pause_7 and Pause_8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity7 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer7, 0);
        // barra_m2_4 in the fifth slot matches MainActivity8, which shows barra_m2_4.
        exercise(R.string.barra_m2_1, R.string.Desc_barra_m2_1, "barra_m2_1.gif", "EsdA3JnQwq8", R.string.barra_m2_4, 35);
        chain(Pause_7.class, Pause_8.class, Clase8ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // info() is separate from data() and builds a new DialogInfoGiantSet each time it runs.
        new DialogInfoGiantSet(this);
    }
}
