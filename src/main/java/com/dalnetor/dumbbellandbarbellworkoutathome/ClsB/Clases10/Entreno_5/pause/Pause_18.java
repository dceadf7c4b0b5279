/*
 * Entreno_5 rest screen between MainActivity17 and MainActivity18 on ClsP, with the same exercise
 * data as Pause_17.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_18 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // Both slots stay barra_m8_3 because MainActivity17 and MainActivity18 both show it. The
        // switch to man_m8_10 only happens at Pause_19.
        exercise(R.string.barra_m8_3, R.string.Desc_barra_m8_3, "barra_m8_3.gif", "TuJr1qIi23A", R.string.barra_m8_3, 60);
        // MainActivity17 comes before and MainActivity18 after; both name this pause in their own
        // chain().
        chain(MainActivity17.class, MainActivity18.class, Clase10ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno1(this);
    }
}
