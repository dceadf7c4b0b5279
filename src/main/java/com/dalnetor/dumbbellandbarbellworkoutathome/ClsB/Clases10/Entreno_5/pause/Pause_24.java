/*
 * Entreno_5 rest screen between MainActivity23 and MainActivity24 on ClsP. It shows man_m8_8, the
 * last of the eight rows listed in Clase10ActivityEntreno5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_24 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer24, 0);
        // The name, description, GIF and string match that last man_m8_8 row, so editing one means
        // editing the other.
        exercise(R.string.man_m8_8, R.string.Desc_man_m8_8, "man_m8_8.gif", "kGWLLbB3Wy0", R.string.man_m8_8, 60);
        // MainActivity23 fills the before slot and MainActivity24 the after slot, with the routine
        // screen last as in every pause.
        chain(MainActivity23.class, MainActivity24.class, Clase10ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno1(this);
    }
}
