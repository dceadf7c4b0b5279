/*
 * Pause screen 2 of Entreno_2, placed between MainActivity1 and MainActivity2 and set up through
 * ClsP's data() and info() overrides.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_2 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer2, 0);
        // barra_m2_8 paired with man_m2_2 as the fifth argument; Pause_6 passes exactly the same
        // exercise arguments, including the last value 10.
        exercise(R.string.barra_m2_8, R.string.Desc_barra_m2_8, "barra_m2_8.gif", "4O2HCJJOR-8", R.string.man_m2_2, 10);
        // MainActivity1 here is the same class Clase12ActivityEntreno2 chains first.
        chain(MainActivity1.class, MainActivity2.class, Clase12ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
