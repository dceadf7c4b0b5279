/*
 * Defines the rest screen between MainActivity10 and MainActivity11 of Entreno_7 as a ClsP
 * subclass. It uses the same layout, image and info dialog as the workout steps.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_07, R.id.ejer11, 0);
        // The first id matches MainActivity11's exercise and the fifth matches MainActivity10's,
        // so the pause carries both the coming and the finished exercise. The last value is 10,
        // where the steps pass 35.
        exercise(R.string.barra_m6_1, R.string.Desc_barra_m6_1, "barra_m6_1.gif", "sZkBV9rtU_k", R.string.barra_m6_8, 10);
        chain(MainActivity10.class, MainActivity11.class, Clase13ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
