/*
 * Defines a pause step of the class-15 routine on top of ClsP. data() feeds screen, exercise and
 * chain values to inherited methods with 60 instead of 35, and info() builds the class-15 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_16 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer16, 0);
        // The title barra_m3_17 is the one the next workout, MainActivity16, uses. The fifth
        // argument, barra_m3_4, is the title of MainActivity15.
        exercise(R.string.barra_m3_17, R.string.Desc_barra_m3_17, "barra_m3_17.gif", "Ty7tQLXEha4", R.string.barra_m3_4, 60);
        chain(MainActivity15.class, MainActivity16.class, ClaseB_15Activity.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
