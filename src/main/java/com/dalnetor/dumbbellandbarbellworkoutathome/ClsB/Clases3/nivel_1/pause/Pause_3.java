/*
 * Fills the ClsP hooks with fixed values for one screen of the first level: data() hands inherited
 * helpers a layout, image, view id, exercise resources and the neighbouring screens, and info()
 * builds a DialogInfoWeider for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_3 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_03, R.id.ejer3, 0);
        // Apart from the closing 60, every argument repeats MainActivity2's exercise call, which
        // ends in 35.
        exercise(R.string.man_m3_1, R.string.Desc_man_m3_1, "man_m3_1.gif", "HApp2x3oACg", R.string.man_m3_1, 60);
        // MainActivity2 names Pause_3 second in its own chain and this class names MainActivity2
        // first, so the links place this screen between MainActivity2 and MainActivity3.
        chain(MainActivity2.class, MainActivity3.class, Clase3ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
