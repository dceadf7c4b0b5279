/*
 * Sets up ClsP for a pause screen linked to MainActivity12 and MainActivity13. It uses id ejer13,
 * shows barra_m1_10, and gives the longer of the two pause values, 90.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_13 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_01, R.id.ejer13, 0);
        // The shown exercise, barra_m1_10, matches MainActivity13, while the fifth argument keeps
        // barra_m1_4. Here the two differ, unlike in Pause_10 and Pause_11.
        exercise(R.string.barra_m1_10, R.string.Desc_barra_m1_10, "barra_m1_10.gif", "yeTtpNDL0k8", R.string.barra_m1_4, 90);
        // MainActivity13 lists this class first in its chain.
        chain(MainActivity12.class, MainActivity13.class, Clase1ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
