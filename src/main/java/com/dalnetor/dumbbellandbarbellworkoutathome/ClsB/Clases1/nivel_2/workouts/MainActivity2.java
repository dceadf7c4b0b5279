/*
 * Configures the nivel_2 superset exercise screen tied to view id ejer2 on ClsM. It links Pause_2
 * and Pause_3 and opens DialogInfoSuperSet from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity2 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_01, R.id.ejer2, 0);
        // Pairs barra_m1_1 with man_m1_2 as the fifth argument. These are the same exercise
        // arguments MainActivity4 passes, so only the view id and linked pauses tell the two
        // apart.
        exercise(R.string.barra_m1_1, R.string.Desc_barra_m1_1, "barra_m1_1.gif", "0O0t3Ajkv4A", R.string.man_m1_2, 35);
        chain(Pause_2.class, Pause_3.class, Clase1ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
