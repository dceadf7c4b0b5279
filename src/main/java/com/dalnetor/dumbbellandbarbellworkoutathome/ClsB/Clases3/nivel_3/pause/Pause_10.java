/*
 * Sets up pause 10 of Clases3 level 3 through the inherited ClsP hooks; it shows barra_m3_5, the
 * exercise of MainActivity10, with man_m3_22 as its fifth resource. It passes 90 as the trailing
 * exercise number, where the workout classes of this level pass 35.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_10 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer10, 0);
        exercise(R.string.barra_m3_5, R.string.Desc_barra_m3_5, "barra_m3_5.gif", "_aokq5sk1fw", R.string.man_m3_22, 90);
        // Pause N names workouts N-1 and N, here 9 and 10, then the level activity.
        chain(MainActivity9.class, MainActivity10.class, Clase3ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
