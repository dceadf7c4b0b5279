/*
 * Sets up Entreno_12 exercise screen 21, which repeats the man_m6_10 exercise of screen 20 with a
 * different fifth ID.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity21 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer21, 0);
        // Only the fifth ID differs from MainActivity20. It is man_m6_8 here, which is the first
        // ID MainActivity22 passes.
        exercise(R.string.man_m6_10, R.string.Desc_man_m6_10, "man_m6_10.gif", "pBXi5pcnPpE", R.string.man_m6_8, 35);
        // Pause_21 and Pause_22 come from the sibling pause package, so renumbering either one
        // means changing the import and this call together.
        chain(Pause_21.class, Pause_22.class, Clase9ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
