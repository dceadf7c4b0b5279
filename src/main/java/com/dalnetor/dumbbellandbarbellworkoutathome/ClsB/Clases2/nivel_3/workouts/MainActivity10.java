/*
 * Sets up level-3 step 10 on ClsM. chain links it to Pause_10 before and Pause_11 after, and
 * info() opens DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer10, 0);
        // Here the title and the fifth argument are both man_m2_4. Pause_11, the screen that
        // follows, also shows man_m2_4.
        exercise(R.string.man_m2_4, R.string.Desc_man_m2_4, "man_m2_4.gif", "7dN7GGlBHP4", R.string.man_m2_4, 35);
        chain(Pause_10.class, Pause_11.class, Clase2ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
