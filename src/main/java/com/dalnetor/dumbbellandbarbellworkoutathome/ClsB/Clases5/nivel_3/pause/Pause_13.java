/*
 * Configures one ClsP screen for nivel_3. data() passes a giant-set layout, view id ejer13, the
 * barra_m8_6 exercise, a second string and three classes, and info() builds DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_13 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_05, R.id.ejer13, 0);
        // The last argument is 70 instead of 10. barra_m8_6 is the first of the three barra rows
        // in Clase5ActivityNivel_3, and the fifth argument is the last of them, barra_m8_16.
        exercise(R.string.barra_m8_6, R.string.Desc_barra_m8_6, "barra_m8_6.gif", "3x9CD2-sm40", R.string.barra_m8_16, 70);
        chain(MainActivity12.class, MainActivity13.class, Clase5ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
