/*
 * Sets up one workout screen for ClsM: data() gives the superset layout, the man_m6_2 exercise and
 * the classes Pause_3 and Pause_4, and info() constructs DialogInfoSuperSet with this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity3 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_07, R.id.ejer3, 0);
        // man_m6_3 in fifth place is MainActivity4's first argument, and the identifier
        // "upB97ldQdbM" appears with man_m6_2 only.
        exercise(R.string.man_m6_2, R.string.Desc_man_m6_2, "man_m6_2.gif", "upB97ldQdbM", R.string.man_m6_3, 35);
        chain(Pause_3.class, Pause_4.class, Clase7ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
