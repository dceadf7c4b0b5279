/*
 * Workout screen for view ejer9 that follows the same ClsM pattern as MainActivity8 and passes the
 * same gif and video id.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity9 extends ClsM {
    @Override
    protected void data() {
        // This reuses MainActivity8's layout and drawable, so only the view id ejer9 tells the two
        // screen() calls apart.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer9, 0);
        // The fifth argument, barra_m7_14, differs from the first, barra_m7_7, while MainActivity8
        // passes barra_m7_7 in both places. The trailing 35 matches every workout screen here.
        exercise(R.string.barra_m7_7, R.string.Desc_barra_m7_7, "barra_m7_7.gif", "0PuG0p5MXMs", R.string.barra_m7_14, 35);
        chain(Pause_9.class, Pause_10.class, Clase9ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno4(this);
    }
}
