/*
 * Sets up pause screen 24 of Entreno_6 via the data() and info() hooks of ClsP. It hands a fixed
 * exercise and the adjacent workout classes to the base class and shows the second routine dialog
 * on request.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_24 extends ClsP {
    @Override
    protected void data() {
        // R.id.ejer24 follows the class number, as every shown pause and workout screen does for
        // its view id.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer24, 0);
        // This call is identical to Pause_23's, with barra_m9_1 as both the first and the fifth
        // string resource and 60 last.
        exercise(R.string.barra_m9_1, R.string.Desc_barra_m9_1, "barra_m9_1.gif", "BcYNMC6P5To", R.string.barra_m9_1, 60);
        // Passes workouts 23 and 24, then the home class.
        chain(MainActivity23.class, MainActivity24.class, Clase10ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
