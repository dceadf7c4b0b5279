/*
 * Sets up step 10 of the Clases14 routine as a ClsM subclass. data() passes screen resources, the
 * man_m7_1 exercise and linked pauses, and info() builds DialogInfoClase14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer10, 0);
        // man_m7_1 is the fourth row in ClaseB_14Activity. Both name slots use it, and 35 is the
        // value every shown workout passes.
        exercise(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", R.string.man_m7_1, 35);
        // Pause_10 and Pause_11 carry this class's number and the next one.
        chain(Pause_10.class, Pause_11.class, ClaseB_14Activity.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase14(this);
    }
}
