/*
 * Configures a ClsP pause screen in the nivel_3 giantset routine tied to view id ejer12. It passes
 * the barra_m1_7 exercise and links MainActivity11 and MainActivity12, and info() opens
 * DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_12 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer12, 0);
        // The fifth argument, man_m1_4, is the resource that precedes barra_m1_7 among the rows of
        // Clase1ActivityNivel_3.
        exercise(R.string.barra_m1_7, R.string.Desc_barra_m1_7, "barra_m1_7.gif", "ECw9noQZVXE", R.string.man_m1_4, 10);
        // Clase1ActivityNivel_3 is passed third, where the nivel_2 screens pass
        // Clase1ActivityNivel_2.
        chain(MainActivity11.class, MainActivity12.class, Clase1ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
