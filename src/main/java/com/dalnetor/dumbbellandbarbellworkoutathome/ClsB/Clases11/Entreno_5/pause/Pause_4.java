/*
 * Sets up a pause screen of the Clases11 Entreno_5 routine through ClsP's data() and info() hooks.
 * It reuses the barra_m3_1 resources that Entreno_4 also passes, but with this routine's
 * varios_ejercicios layout, clases_b_16 image and ejer4 view id.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_4 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer4, 0);
        exercise(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", R.string.man_m1_1, 60);
        // Links MainActivity3 and MainActivity4. The other pauses of this routine follow the same
        // pattern, where pause N names workouts N-1 and N.
        chain(MainActivity3.class, MainActivity4.class, Clase11ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
