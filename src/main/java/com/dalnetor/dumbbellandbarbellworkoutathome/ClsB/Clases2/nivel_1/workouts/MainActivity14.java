/*
 * Gives ClsM the settings of the level-1 exercise screen ejer14, and info() creates a
 * DialogInfoWeider on this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity14 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_02, R.id.ejer14, 0);
        // Uses the same barra_m2_1 entry as Pause_15 but ends with 35 instead of 60.
        exercise(R.string.barra_m2_1, R.string.Desc_barra_m2_1, "barra_m2_1.gif", "yrEfR4WEiRk", R.string.barra_m2_1, 35);
        // Pause_15 is named second here. Pause_15 in turn names this class first in its own chain
        // call, so each class refers to the other.
        chain(Pause_14.class, Pause_15.class, Clase2ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
