/*
 * Configures a pause screen of the Entreno_5 routine as a ClsP subclass. data() passes the weider
 * layout, view id ejer7, the barra_m9_2 exercise and the MainActivity6 and MainActivity7 classes
 * to inherited helpers, and info() builds DialogInfoClases8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_7 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_06, R.id.ejer7, 0);
        // barra_m9_2 is the second row of Clase8ActivityEntreno5. This pause's ids sit four after
        // Pause_3, which shows the first row.
        exercise(R.string.barra_m9_2, R.string.Desc_barra_m9_2, "barra_m9_2.gif", "47O2YtExQQg", R.string.barra_m9_2, 60);
        chain(MainActivity6.class, MainActivity7.class, Clase8ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClases8(this);
    }
}
