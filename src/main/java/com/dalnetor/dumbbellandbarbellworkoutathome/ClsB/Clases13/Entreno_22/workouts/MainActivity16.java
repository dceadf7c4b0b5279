/*
 * Supplies the data for the ClsM screen with view id ejer16 in Entreno_22. It passes the man_m8_14
 * resources with 35 and links Pause_16, Pause_17 and Clase13ActivityEntreno22. info() constructs a
 * DialogInfoClase9Entreno5 with this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity16 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer16, 0);
        exercise(R.string.man_m8_14, R.string.Desc_man_m8_14, "man_m8_14.gif", "srnTNb93xU4", R.string.man_m8_14, 35);
        // Pause_17 is listed second here, and Pause_17 in turn lists MainActivity16 as its first
        // class.
        chain(Pause_16.class, Pause_17.class, Clase13ActivityEntreno22.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno5(this);
    }
}
