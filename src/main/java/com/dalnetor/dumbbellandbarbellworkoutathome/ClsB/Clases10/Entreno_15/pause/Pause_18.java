/*
 * Configures one ClsP screen of the Entreno_15 package through data() on the superset layout, and
 * info() constructs a DialogInfoSuperSet from this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_18 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer18, 0);
        // barra_m7_21 is paired with barra_m7_18, and the final 10 differs from the 35 that every
        // Entreno_15 workout class passes.
        exercise(R.string.barra_m7_21, R.string.Desc_barra_m7_21, "barra_m7_21.gif", "-0gfNtSHQhA", R.string.barra_m7_18, 10);
        // MainActivity17 and MainActivity18 both name Pause_18 in their own chain() calls, so
        // renumbering a step means editing both sides.
        chain(MainActivity17.class, MainActivity18.class, Clase10ActivityEntreno15.class);
        // This is the same close-dialog layout that every Entreno_15 class here assigns.
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // DialogInfoWeider resolves by import to the Entreno_16 subclass, not to the Clases5
        // parent.
        new DialogInfoSuperSet(this);
    }
}
