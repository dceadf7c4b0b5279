/*
 * Pause screen 22 of Entreno_2, sitting between MainActivity21 and MainActivity22 and filled in
 * through ClsP's data() and info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer22, 0);
        // barra_m2_4 with man_m2_5 as the fifth argument and last value 10, the reverse of
        // Pause_21 and Pause_23, which show man_m2_5 with 70.
        exercise(R.string.barra_m2_4, R.string.Desc_barra_m2_4, "barra_m2_4.gif", "lnQN-X_h2qE", R.string.man_m2_5, 10);
        // Following the pause pattern, the two workout classes are numbered N-1 and N, here 21 and
        // 22.
        chain(MainActivity21.class, MainActivity22.class, Clase12ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
