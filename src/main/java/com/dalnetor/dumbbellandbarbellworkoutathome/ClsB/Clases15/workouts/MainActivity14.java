/*
 * Defines one workout step of the class-15 routine on top of ClsM. data() hands screen, exercise
 * and chain values to inherited methods with a final 35, and info() builds the class-15 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity14 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer14, 0);
        // Shares barra_m3_4 with Pause_14 and Pause_15, the pauses on both sides of it. They
        // differ only in the final 35 versus 60.
        exercise(R.string.barra_m3_4, R.string.Desc_barra_m3_4, "barra_m3_4.gif", "QTMg2_gVyXU", R.string.barra_m3_4, 35);
        chain(Pause_14.class, Pause_15.class, ClaseB_15Activity.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
