/*
 * Sets up a level 2 superset workout screen. data() fills in the layout, view id ejer7, exercise
 * resources and chained classes, and info() shows the superset dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity7 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_07, R.id.ejer7, 0);
        // man_m6_5, the fifth resource, is MainActivity8's exercise. Each workout names the
        // exercise that heads the screen after it.
        exercise(R.string.man_m6_8, R.string.Desc_man_m6_8, "man_m6_8.gif", "YarHC7Evw_U", R.string.man_m6_5, 35);
        // The same level activity class closes the chain in MainActivity6, 7 and 8.
        chain(Pause_7.class, Pause_8.class, Clase7ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
