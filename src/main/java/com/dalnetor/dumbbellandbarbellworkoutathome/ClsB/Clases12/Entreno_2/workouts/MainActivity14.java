/*
 * Workout screen 14 of Entreno_2, configured through ClsM's data() and info() overrides with the
 * superset layout and background shared by the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity14 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer14, 0);
        // man_m2_1 first and barra_m2_15 fifth, the reverse of MainActivity13; MainActivity16
        // repeats this call exactly.
        exercise(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", R.string.barra_m2_15, 35);
        // Pause_14 and Pause_15 carry this screen's number and the next.
        chain(Pause_14.class, Pause_15.class, Clase12ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
