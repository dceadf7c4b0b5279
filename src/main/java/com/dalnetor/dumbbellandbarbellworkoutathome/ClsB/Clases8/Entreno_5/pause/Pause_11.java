/*
 * Configures a pause screen of the Entreno_5 routine as a ClsP subclass. data() passes the weider
 * layout, view id ejer11, the man_m8_1 exercise and the MainActivity10 and MainActivity11 classes
 * to inherited helpers, and info() builds DialogInfoClases8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_06, R.id.ejer11, 0);
        // Pause_3, Pause_7 and this pause show the first three row exercises of
        // Clase8ActivityEntreno5 in order. MainActivity10 also shows man_m8_1, with 35.
        exercise(R.string.man_m8_1, R.string.Desc_man_m8_1, "man_m8_1.gif", "pepNEunDZx4", R.string.man_m8_1, 60);
        chain(MainActivity10.class, MainActivity11.class, Clase8ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClases8(this);
    }
}
