/*
 * Configures the Entreno_5 weider screen for R.id.ejer13 as a ClsM subclass. data() passes the
 * layout, drawable, barra_m8_12 exercise and the Pause_13 and Pause_14 classes to inherited
 * helpers, and info() builds DialogInfoClases8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity13 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_06, R.id.ejer13, 0);
        // barra_m8_12, the fourth row of Clase8ActivityEntreno5, is shown here. As on the other
        // Entreno_5 screens, the fifth argument repeats the first.
        exercise(R.string.barra_m8_12, R.string.Desc_barra_m8_12, "barra_m8_12.gif", "vxIsSxTHJj0", R.string.barra_m8_12, 35);
        chain(Pause_13.class, Pause_14.class, Clase8ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClases8(this);
    }
}
