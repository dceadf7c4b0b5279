/*
 * Supplies one workout screen to ClsM in nivel_2: data() gives the superset layout, the man_m6_5
 * exercise and the classes Pause_12 and Pause_13; info() builds DialogInfoSuperSet for this
 * activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity12 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_07, R.id.ejer12, 0);
        // man_m6_5 and its gif appear only here among these files, while the fifth argument,
        // barra_m6_8, is also the first argument of MainActivity15 and MainActivity17.
        exercise(R.string.man_m6_5, R.string.Desc_man_m6_5, "man_m6_5.gif", "oDUJ_NeYJXw", R.string.barra_m6_8, 35);
        chain(Pause_12.class, Pause_13.class, Clase7ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
