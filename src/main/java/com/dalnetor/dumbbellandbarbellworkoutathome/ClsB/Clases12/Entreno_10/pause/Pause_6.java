/*
 * Sets up pause screen 6 of Entreno_10. data() passes the weider layout, image clases_b_09, view
 * id ejer6 and exercise barra_m2_3, and links MainActivity5 and MainActivity6. info() builds the
 * routine's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_6 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer6, 0);
        // barra_m2_3 is also the exercise of MainActivity4, MainActivity5 and MainActivity6. Only
        // MainActivity6 swaps its fifth argument to man_m2_5.
        exercise(R.string.barra_m2_3, R.string.Desc_barra_m2_3, "barra_m2_3.gif", "HTWaWHZBueY", R.string.barra_m2_3, 60);
        chain(MainActivity5.class, MainActivity6.class, Clase12ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
