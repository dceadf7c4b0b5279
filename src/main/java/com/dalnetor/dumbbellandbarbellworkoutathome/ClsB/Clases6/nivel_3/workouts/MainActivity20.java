/*
 * Supplies ClsM with workout step 20 of level 3 in class six, man_m9_9, between Pause_20 and
 * Pause_21, and opens DialogInfoGiantSet from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity20 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_06, R.id.ejer20, 0);
        // man_m9_5 in the fifth slot is the exercise MainActivity21 runs; MainActivity23 and
        // MainActivity26 make this same call.
        exercise(R.string.man_m9_9, R.string.Desc_man_m9_9, "man_m9_9.gif", "aS9nScsjqZk", R.string.man_m9_5, 35);
        // Pause_20 is also the step after MainActivity19, so the two workouts are linked through
        // it.
        chain(Pause_20.class, Pause_21.class, Clase6ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
