/*
 * Configures pause 15 of level 1 in routine 4 for ClsP, repeating Pause_14's barra_m7_9 exercise
 * call unchanged; info() builds DialogInfoWeider with this screen as its Context, keeping no
 * reference to it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_04, R.id.ejer15, 0);
        exercise(R.string.barra_m7_9, R.string.Desc_barra_m7_9, "barra_m7_9.gif", "CpQdOYwppbw", R.string.barra_m7_9, 60);
        // MainActivity14 names Pause_14 and Pause_15 in its own chain, which is why it sits first
        // here; R.id.ejer15 likewise follows the class number.
        chain(MainActivity14.class, MainActivity15.class, Clase4ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
