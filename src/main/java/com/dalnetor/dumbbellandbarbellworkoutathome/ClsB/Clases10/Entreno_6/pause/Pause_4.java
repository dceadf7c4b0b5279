/*
 * Defines pause screen 4 of Entreno_6 through the data() and info() hooks of ClsP. It passes a
 * layout, an exercise with 60 and the neighbouring workout classes to the base class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_4 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer4, 0);
        // The first resource, barra_m2_3, is the home list's second row. The fifth, man_m2_1, is
        // its first row, the exercise MainActivity2 uses.
        exercise(R.string.barra_m2_3, R.string.Desc_barra_m2_3, "barra_m2_3.gif", "HTWaWHZBueY", R.string.man_m2_1, 60);
        // Passes workouts 3 and 4, one below this pause's number and equal to it, then the
        // Entreno_6 home.
        chain(MainActivity3.class, MainActivity4.class, Clase10ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
