/*
 * Pause screen 21 of Entreno_2, linking MainActivity20 and MainActivity21 through its chain call.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_21 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer21, 0);
        // man_m2_5 first and barra_m2_4 fifth; Pause_23 repeats these arguments exactly, while
        // Pause_22 swaps the pair and uses 10 instead of 70.
        exercise(R.string.man_m2_5, R.string.Desc_man_m2_5, "man_m2_5.gif", "X7u6Itq9aTI", R.string.barra_m2_4, 70);
        chain(MainActivity20.class, MainActivity21.class, Clase12ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // Each Entreno_2 screen, pause or workout, passes this to DialogInfoSuperSet in info().
        new DialogInfoSuperSet(this);
    }
}
