/*
 * Sets up the workout screen for item ejer5. data() shows man_m7_15 with the same name as fifth
 * argument and 35 last, then links Pause_5 and Pause_6 with the day's home class. info() opens the
 * day's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity5 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer5, 0);
        exercise(R.string.man_m7_15, R.string.Desc_man_m7_15, "man_m7_15.gif", "WjL79fO2YF4", R.string.man_m7_15, 35);
        // Pause_6, linked second, shows man_m7_15 again under item ejer6, with 60 in place of 35.
        chain(Pause_5.class, Pause_6.class, Clase12ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno4(this);
    }
}
