/*
 * Configures pause 16 of level 2 in routine 4 for ClsP with the barra_m7_21 exercise and the
 * superset layout, between the level-2 workout classes numbered 15 and 16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_16 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer16, 0);
        // The imports pick the nivel_2 workouts, since nivel_1 has classes with the same names;
        // Pause_18 repeats this exercise call, value 10 included.
        exercise(R.string.barra_m7_21, R.string.Desc_barra_m7_21, "barra_m7_21.gif", "-0gfNtSHQhA", R.string.barra_m7_18, 10);
        chain(MainActivity15.class, MainActivity16.class, Clase4ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
