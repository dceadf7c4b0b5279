/*
 * Defines the Entreno_7 workout screen for R.id.ejer18. data() passes the man_m1_7 exercise, the
 * pauses Pause_18 and Pause_19, and the home screen to ClsM, and info() supplies the dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // The fifth argument is barra_m1_4, the title that MainActivity19 passes first, rather
        // than this screen's own man_m1_7.
        exercise(R.string.man_m1_7, R.string.Desc_man_m1_7, "man_m1_7.gif", "tS0dRJl1nf0", R.string.barra_m1_4, 35);
        chain(Pause_18.class, Pause_19.class, Clase12ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno14(this);
    }
}
