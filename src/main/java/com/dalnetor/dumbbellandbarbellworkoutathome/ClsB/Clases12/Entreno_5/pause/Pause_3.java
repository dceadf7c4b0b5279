/*
 * Defines the ClsP rest step that MainActivity2 names as its successor in Entreno_5. data()
 * supplies screen, exercise and chain values and closeLayout, while info() opens
 * DialogInfoClase9Entreno12 bound to this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_3 extends ClsP {
    @Override
    protected void data() {
        // The id number 3 matches the second chain class, the same pairing seen in Pause_21 and
        // MainActivity21, which both use ejer21.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer3, 0);
        exercise(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", R.string.man_m7_1, 60);
        chain(MainActivity2.class, MainActivity3.class, Clase12ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
