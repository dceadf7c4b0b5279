/*
 * Configures the first step of the level-3 giantset sequence on ClsM, with DialogInfoGiantSet
 * opened from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity1 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer1, 0);
        // The fifth argument, barra_m2_2, is the title that MainActivity2 uses for its own
        // exercise.
        exercise(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", R.string.barra_m2_2, 35);
        // The null first class leaves no screen before this opening step. Pause_2 comes after it,
        // and Clase2ActivityNivel_3 is the listing.
        chain(null, Pause_2.class, Clase2ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
