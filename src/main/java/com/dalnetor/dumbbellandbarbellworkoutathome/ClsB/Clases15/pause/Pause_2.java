/*
 * Defines a pause step of the class-15 routine on top of ClsP. data() passes screen, exercise and
 * chain values to inherited methods with 60 where workouts pass 35, and info() builds the class-15
 * info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_2 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer2, 0);
        exercise(R.string.man_m3_1, R.string.Desc_man_m3_1, "barra_m3_27.gif", "tNc-twBO45w", R.string.man_m3_1, 60);
        // MainActivity1 and MainActivity2 come before ClaseB_15Activity. MainActivity2 in turn
        // chains Pause_2 first, so the two steps point at each other.
        chain(MainActivity1.class, MainActivity2.class, ClaseB_15Activity.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
