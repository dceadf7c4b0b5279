/*
 * Sets up pause 15 of the Clases14 routine as a ClsP subclass, with the same structure as the
 * other pauses. info() builds DialogInfoClase14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer15, 0);
        // Both names are barra_m8_1, which is also the first argument of MainActivity14 and
        // MainActivity15, the two chained workouts. 60 replaces the workout steps' 35.
        exercise(R.string.barra_m8_1, R.string.Desc_barra_m8_1, "barra_m8_1.gif", "EM6dZSEsgFk", R.string.barra_m8_1, 60);
        // The workouts numbered 14 and 15 surround this pause; ClaseB_14Activity is the routine's
        // list screen.
        chain(MainActivity14.class, MainActivity15.class, ClaseB_14Activity.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase14(this);
    }
}
