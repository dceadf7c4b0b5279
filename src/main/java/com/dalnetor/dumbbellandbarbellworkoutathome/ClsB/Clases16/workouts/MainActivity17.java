/*
 * Workout step between Pause_17 and Pause_18. data() gives the base class the layout, the image,
 * the slot id ejer17 and the barra_m9_4 exercise with 35. info() opens DialogInfoClase16 with this
 * activity as the context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity17 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer17, 0);
        // The fifth argument, barra_m9_4, matches what MainActivity18 exercises. Pause_18 passes
        // the same value in its own fifth slot.
        exercise(R.string.barra_m9_4, R.string.Desc_barra_m9_4, "barra_m9_4.gif", "qIvyeeHmMRQ", R.string.barra_m9_4, 35);
        chain(Pause_17.class, Pause_18.class, ClaseB_16Activity.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
