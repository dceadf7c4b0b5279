/*
 * Defines workout screen 5 of Entreno_2. data() passes the superset layout, one exercise, a pause
 * chain and closeLayout to ClsM, and info() constructs DialogInfoSuperSet with this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity5 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer5, 0);
        // The fifth value barra_m2_8 is what MainActivity2, MainActivity4 and MainActivity6 each
        // pass as their first argument.
        exercise(R.string.man_m2_2, R.string.Desc_man_m2_2, "man_m2_2.gif", "Vy5iwRwEq6g", R.string.barra_m2_8, 35);
        // Pause_5 and Pause_6 are followed by the Entreno_2 home activity.
        chain(Pause_5.class, Pause_6.class, Clase12ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
