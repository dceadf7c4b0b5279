/*
 * Pause screen 17 of the Entreno_2 superset routine, extending ClsP and overriding data() and
 * info(); its chain call links MainActivity16 and MainActivity17.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_17 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer17, 0);
        // Shows barra_m2_15 with man_m2_1 as the fifth argument, the same pair as MainActivity13
        // and MainActivity15, but passes 70 as the last value where those workout screens pass 35.
        exercise(R.string.barra_m2_15, R.string.Desc_barra_m2_15, "barra_m2_15.gif", "MJ56DT34U64", R.string.man_m2_1, 70);
        chain(MainActivity16.class, MainActivity17.class, Clase12ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
