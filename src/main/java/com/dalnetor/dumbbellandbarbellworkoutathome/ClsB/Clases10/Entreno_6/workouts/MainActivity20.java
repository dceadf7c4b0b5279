/*
 * Describes one exercise step for the ClsM base: data() hands inherited helpers the layout, image,
 * view id, exercise strings, gif name and linked classes, and info() opens
 * DialogInfoClase9Entreno2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity20 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer20, 0);
        // The first and fifth arguments are both man_m9_10 here; MainActivity21 keeps this
        // exercise but passes barra_m9_1 fifth.
        exercise(R.string.man_m9_10, R.string.Desc_man_m9_10, "man_m9_10.gif", "8xUcnn-GH7U", R.string.man_m9_10, 35);
        // The order is Pause_20, then Pause_21, then the routine class, following this class's
        // number 20.
        chain(Pause_20.class, Pause_21.class, Clase10ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
