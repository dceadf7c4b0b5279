/*
 * Configures pause entry 3 of the level-3 giantset sequence: data() passes giantset layout,
 * exercise and chaining values to inherited ClsP methods, and info() builds a DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_3 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_04, R.id.ejer3, 0);
        // man_m7_22 is the fifth key of MainActivity2 in this level, and this call's fifth key,
        // man_m7_7, is MainActivity2's title, so the two screens point at each other.
        exercise(R.string.man_m7_22, R.string.Desc_man_m7_22, "man_m7_22.gif", "CoQBvYXcNzs", R.string.man_m7_7, 10);
        // The workouts are numbered 2 and 3, one below and equal to this pause's number.
        chain(MainActivity2.class, MainActivity3.class, Clase4ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
