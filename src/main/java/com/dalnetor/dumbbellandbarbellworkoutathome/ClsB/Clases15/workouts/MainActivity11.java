/*
 * Defines one workout step of the class-15 routine on top of ClsM. data() passes screen, exercise
 * and chain values to inherited methods with a final 35, and info() builds the class-15 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity11 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer11, 0);
        // The exercise arguments are the same as in Pause_11 except the final number: 35 here
        // against the pause's 60.
        exercise(R.string.man_m3_5, R.string.Desc_man_m3_5, "man_m3_5.gif", "i4hJLPsjNgU", R.string.man_m3_5, 35);
        chain(Pause_11.class, Pause_12.class, ClaseB_15Activity.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
