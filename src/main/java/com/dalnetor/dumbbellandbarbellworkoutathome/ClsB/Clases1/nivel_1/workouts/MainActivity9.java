/*
 * Configures the nivel_1 exercise screen tied to view id ejer9 on ClsM with the barra_m1_4
 * resources, and opens DialogInfoWeider from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity9 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_01, R.id.ejer9, 0);
        // The name resource, description resource and gif file all share the barra_m1_4 stem.
        exercise(R.string.barra_m1_4, R.string.Desc_barra_m1_4, "barra_m1_4.gif", "8MSIKTs9b24", R.string.barra_m1_4, 35);
        chain(Pause_9.class, Pause_10.class, Clase1ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The dialog is built with this activity and no reference to it is kept, so anything it
        // shows starts in its constructor.
        new DialogInfoWeider(this);
    }
}
