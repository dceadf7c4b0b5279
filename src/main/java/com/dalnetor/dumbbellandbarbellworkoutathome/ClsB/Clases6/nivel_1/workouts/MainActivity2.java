/*
 * Sets up the ejer2 exercise screen of the nivel_1 routine through two ClsM hooks. data() passes
 * the Weider layout, the shared image, the exercise data and the chain of Pause_2, Pause_3 and
 * Clase6ActivityNivel_1 to inherited helpers. info() constructs a DialogInfoWeider with this
 * activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity2 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_06, R.id.ejer2, 0);
        // barra_m9_5 is passed both first and fifth. MainActivity4 keeps the first four arguments
        // but passes man_m9_4 fifth.
        exercise(R.string.barra_m9_5, R.string.Desc_barra_m9_5, "barra_m9_5.gif", "pSS4m5o-L2o", R.string.barra_m9_5, 35);
        chain(Pause_2.class, Pause_3.class, Clase6ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
