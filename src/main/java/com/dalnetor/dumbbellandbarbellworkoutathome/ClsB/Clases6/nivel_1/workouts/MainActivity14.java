/*
 * Sets up the ejer14 exercise screen of the nivel_1 routine through two ClsM hooks. data() passes
 * the Weider layout, the shared image, the exercise data and the chain of Pause_14, Pause_15 and
 * Clase6ActivityNivel_1 to inherited helpers. info() constructs a DialogInfoWeider with this
 * activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity14 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_06, R.id.ejer14, 0);
        // The first and fifth arguments both name man_m9_8, so one string resource fills both
        // slots.
        exercise(R.string.man_m9_8, R.string.Desc_man_m9_8, "man_m9_8.gif", "mHP-xpV4-7M", R.string.man_m9_8, 35);
        chain(Pause_14.class, Pause_15.class, Clase6ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
