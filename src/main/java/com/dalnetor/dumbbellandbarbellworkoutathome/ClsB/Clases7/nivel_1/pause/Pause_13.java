/*
 * Fills in one pause screen: data() hands calls inherited from ClsP a layout, image and view id,
 * an exercise with its gif and identifier string, and two workout classes, then sets closeLayout;
 * info() constructs DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_13 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_07, R.id.ejer13, 0);
        // Unlike Pause_14 and Pause_3, the fifth argument names a different string than the first
        // one, and the last value is 90 rather than 60.
        exercise(R.string.man_m6_8, R.string.Desc_man_m6_8, "man_m6_8.gif", "YarHC7Evw_U", R.string.barra_m6_3, 90);
        chain(MainActivity12.class, MainActivity13.class, Clase7ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
