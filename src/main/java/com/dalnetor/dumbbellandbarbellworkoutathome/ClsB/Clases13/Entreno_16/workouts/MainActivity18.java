/*
 * Workout screen eighteen of Entreno_16, the last barra_m2_10 screen, sitting between Pause_18 and
 * Pause_19.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // The fifth argument is man_m2_10, the exercise of MainActivity19, rather than the first
        // string; it is the only value that differs from MainActivity17's call.
        exercise(R.string.barra_m2_10, R.string.Desc_barra_m2_10, "barra_m2_10.gif", "E_YTRdNN9Z8", R.string.man_m2_10, 35);
        // The previous and next pauses carry this screen's number and the next one's: Pause_18 and
        // Pause_19.
        chain(Pause_18.class, Pause_19.class, Clase13ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno9(this);
    }
}
