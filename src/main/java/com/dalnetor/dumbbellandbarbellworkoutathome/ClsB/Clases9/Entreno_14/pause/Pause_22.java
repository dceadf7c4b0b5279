/*
 * Defines the ejer22 pause screen of Entreno_14 for ClsP: barra_m1_11 exercise data, links to
 * MainActivity21 and MainActivity22, and the routine's info dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer22, 0);
        // barra_m1_11 comes first, while the fifth argument is barra_m1_4, the exercise that
        // Pause_21 and MainActivity19 show first.
        exercise(R.string.barra_m1_11, R.string.Desc_barra_m1_11, "barra_m1_11.gif", "QUvr8_RHHno", R.string.barra_m1_4, 60);
        chain(MainActivity21.class, MainActivity22.class, Clase9ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // As in each Entreno_14 class here, info() builds DialogInfoClase9Entreno14 with this
        // activity and keeps no reference to it.
        new DialogInfoClase9Entreno14(this);
    }
}
