/*
 * Configures pause 5 of level 1 in routine 4 for ClsP, showing the man_m7_4 exercise between the
 * workout screens numbered 4 and 5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_5 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_04, R.id.ejer5, 0);
        // Unlike Pause_4 and Pause_10, which pass 60 and repeat their own title in the fifth slot,
        // this call passes 90 and names man_m7_1 there.
        exercise(R.string.man_m7_4, R.string.Desc_man_m7_4, "man_m7_4.gif", "X-YRKOOHBUw", R.string.man_m7_1, 90);
        chain(MainActivity4.class, MainActivity5.class, Clase4ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
