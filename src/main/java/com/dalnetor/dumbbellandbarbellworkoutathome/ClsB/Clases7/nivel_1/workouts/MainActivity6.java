/*
 * Configures one workout screen through ClsM: data() gives the weider layout, the man_m6_4
 * exercise and the classes Pause_6 and Pause_7, and info() creates DialogInfoWeider with this
 * activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_07, R.id.ejer6, 0);
        // This call matches MainActivity5's exactly, so only the view id ejer6 and the linked
        // pause classes set the two screens' data apart.
        exercise(R.string.man_m6_4, R.string.Desc_man_m6_4, "man_m6_4.gif", "U-Hzliwoxcs", R.string.man_m6_4, 35);
        chain(Pause_6.class, Pause_7.class, Clase7ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
