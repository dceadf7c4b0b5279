/*
 * Supplies the data for the ClsM screen with view id ejer23 in Entreno_21. data() sets the screen,
 * the barra_m9_11 exercise, the linked classes and closeLayout. info() constructs a
 * DialogInfoClase9Entreno14 with this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity23 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer23, 0);
        exercise(R.string.barra_m9_11, R.string.Desc_barra_m9_11, "barra_m9_11.gif", "QIEisJxSt9g", R.string.barra_m9_11, 35);
        // Pause_24 is also the first class MainActivity24 passes, and MainActivity24 names no
        // pause after it.
        chain(Pause_23.class, Pause_24.class, Clase13ActivityEntreno21.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno14(this);
    }
}
