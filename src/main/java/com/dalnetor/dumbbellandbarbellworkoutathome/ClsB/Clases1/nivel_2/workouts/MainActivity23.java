/*
 * Configures the nivel_2 superset exercise screen tied to view id ejer23 on ClsM. It links
 * Pause_23 and Pause_24 and opens DialogInfoSuperSet from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity23 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_01, R.id.ejer23, 0);
        // Repeats the exercise arguments of MainActivity21, barra_m1_11 with man_m1_20 fifth, and
        // man_m1_20 is the first argument of MainActivity24.
        exercise(R.string.barra_m1_11, R.string.Desc_barra_m1_11, "barra_m1_11.gif", "QUvr8_RHHno", R.string.man_m1_20, 35);
        chain(Pause_23.class, Pause_24.class, Clase1ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
