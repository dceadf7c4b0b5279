/*
 * Pause screen of the Entreno_15 superset run, set up through the ClsP hooks data() and info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_21 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer21, 0);
        // Same exercise arguments as MainActivity21, which comes next; only the final number
        // differs, 70 here against 35 there.
        exercise(R.string.man_m7_10, R.string.Desc_man_m7_10, "man_m7_10.gif", "O3RNgQlnXtc", R.string.man_m7_20, 70);
        // MainActivity20 names this pause as its second class and MainActivity21 names it first,
        // giving the order MainActivity20, Pause_21, MainActivity21.
        chain(MainActivity20.class, MainActivity21.class, Clase10ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
