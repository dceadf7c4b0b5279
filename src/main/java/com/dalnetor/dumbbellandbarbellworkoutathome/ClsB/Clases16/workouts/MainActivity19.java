/*
 * Workout step between Pause_19 and Pause_20. data() gives the base class the layout, the image,
 * the slot id ejer19 and the man_m2_1 exercise with 35. info() opens DialogInfoClase16 with this
 * activity as the context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity19 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer19, 0);
        // man_m2_1 fills both exercise slots, matching MainActivity20 after it, which uses the
        // same exercise.
        exercise(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", R.string.man_m2_1, 35);
        chain(Pause_19.class, Pause_20.class, ClaseB_16Activity.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
