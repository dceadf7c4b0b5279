/*
 * Configures one workout screen through ClsM: data() supplies the weider layout, the clases_b_07
 * image, the barra_m6_3 exercise and the pause classes around it, and info() constructs
 * DialogInfoWeider with this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_07, R.id.ejer10, 0);
        // Every workout class here passes 35 as the last value, while the pause classes pass
        // values that vary from one to the next, such as 60 or 90.
        exercise(R.string.barra_m6_3, R.string.Desc_barra_m6_3, "barra_m6_3.gif", "oqsJHWUQLtI", R.string.barra_m6_3, 35);
        chain(Pause_10.class, Pause_11.class, Clase7ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
