/*
 * Configures the nivel_2 pause screen tied to view id ejer19 on ClsP with the barra_m1_11
 * resources. It links MainActivity18 and MainActivity19 and opens DialogInfoSuperSet from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_01, R.id.ejer19, 0);
        // The name resource, description resource and gif share the barra_m1_11 stem, while the
        // fifth argument is a different resource, man_m1_1.
        exercise(R.string.barra_m1_11, R.string.Desc_barra_m1_11, "barra_m1_11.gif", "QUvr8_RHHno", R.string.man_m1_1, 95);
        // Clase1ActivityNivel_2 is passed third in every nivel_2 screen shown, pause or workout.
        chain(MainActivity18.class, MainActivity19.class, Clase1ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
