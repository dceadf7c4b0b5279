/*
 * Pause step between MainActivity12 and MainActivity13 of this routine. data() gives the base
 * class the shared exercise layout, the routine image, the slot id ejer13, one exercise entry and
 * the chain of neighbouring steps. info() opens DialogInfoClase16 with this activity as the
 * context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_13 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer13, 0);
        // The last value is 60, where MainActivity14 passes 35 for the same man_m3_6 exercise. The
        // fifth argument, barra_m7_14, differs from the exercise shown here.
        exercise(R.string.man_m3_6, R.string.Desc_man_m3_6, "man_m3_6.gif", "L47_4VQyXho", R.string.barra_m7_14, 60);
        chain(MainActivity12.class, MainActivity13.class, ClaseB_16Activity.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
