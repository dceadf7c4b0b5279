/*
 * Fills in a workout screen of the fifth routine for ClsM: data() passes its screen, exercise and
 * chain arguments and sets closeLayout, and info() creates DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity8 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_05, R.id.ejer8, 0);
        exercise(R.string.man_m8_7, R.string.Desc_man_m8_7, "man_m8_7.gif", "3zouEtlijSo", R.string.man_m8_13, 35);
        chain(Pause_8.class, Pause_9.class, Clase13ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The new dialog object is not stored anywhere, so any effect it has must come from its
        // constructor, which receives this screen.
        new DialogInfoGiantSet(this);
    }
}
