/*
 * Sets up the Entreno_10 pause screen numbered 11 through ClsP: data() passes fixed resources, one
 * exercise and the MainActivity10/MainActivity11 pair, and info() creates
 * DialogInfoClase9Entreno6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer11, 0);
        // barra_m2_2 is row 4 of Clase10ActivityEntreno10 because ceil(11/3)=4. The fifth
        // argument, for MainActivity10, is row ceil(10/3)=4 as well, so both slots match.
        exercise(R.string.barra_m2_2, R.string.Desc_barra_m2_2, "barra_m2_2.gif", "MEdbLbPm65E", R.string.barra_m2_2, 60);
        // Pause_N names MainActivity N-1 and N, here 10 and 11, then the Entreno_10 home class.
        chain(MainActivity10.class, MainActivity11.class, Clase10ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno6(this);
    }
}
