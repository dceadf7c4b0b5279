/*
 * Sets up the Clases4 nivel_3 giant-set screen numbered 21 through the inherited ClsM hooks.
 * data() gives the layout, exercise, neighbouring classes and close layout, and info() opens
 * DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity21 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_04, R.id.ejer21, 0);
        // The fifth argument, man_m7_16, is the exercise of MainActivity22, which keeps the
        // three-exercise rotation going. The video string and gif name match those in
        // MainActivity24, so both must change together.
        exercise(R.string.man_m7_5, R.string.Desc_man_m7_5, "man_m7_5.gif", "KkApch9gRe4", R.string.man_m7_16, 35);
        chain(Pause_21.class, Pause_22.class, Clase4ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
