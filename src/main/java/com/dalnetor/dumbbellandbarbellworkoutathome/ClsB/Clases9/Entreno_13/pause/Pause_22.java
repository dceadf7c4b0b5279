/*
 * Configures Entreno_13 pause screen 22 around barra_m3_22, tied to workout screens 21 and 22.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer22, 0);
        // The fifth ID, barra_m3_17, differs from the first three, which name barra_m3_22.
        // Pause_23 passes barra_m3_22 in both places.
        exercise(R.string.barra_m3_22, R.string.Desc_barra_m3_22, "barra_m3_22.gif", "KAyAw02knWM", R.string.barra_m3_17, 60);
        // Pauses follow a numbering rule: the pause numbered N passes MainActivity N-1 and then
        // MainActivity N, here 21 and 22.
        chain(MainActivity21.class, MainActivity22.class, Clase9ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno13(this);
    }
}
