/*
 * Entreno_7 step that chain() links between Pause_15 and Pause_16, built on ClsM's helpers with
 * the routine's layout, image and giant-set dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity15 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_07, R.id.ejer15, 0);
        // The fifth id, barra_m6_8, is MainActivity16's first, so after the barra_m6_1 and
        // barra_m6_4 pair the sequence goes back to barra_m6_8.
        exercise(R.string.barra_m6_4, R.string.Desc_barra_m6_4, "barra_m6_4.gif", "gOW7JYrP3xw", R.string.barra_m6_8, 35);
        chain(Pause_15.class, Pause_16.class, Clase13ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
