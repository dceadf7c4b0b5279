/*
 * Configures the first ClsM exercise step of Entreno_2. data() gives the base class its layout,
 * the man_m1_1 exercise, the link to Pause_2 and the close layout, and info() builds a
 * DialogInfoClase14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity1 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer1, 0);
        exercise(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", R.string.man_m1_1, 35);
        // null fills the slot in which later steps name the pause before them. Pause_2 is the step
        // after this one.
        chain(null, Pause_2.class, Clase10ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase14(this);
    }
}
