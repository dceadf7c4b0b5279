/*
 * Sets up workout screen 23 of Entreno_2. data() hands the superset layout, exercise values and
 * pause chain to ClsM and assigns the close-dialog layout, and info() constructs
 * DialogInfoSuperSet for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity23 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer23, 0);
        // These are the same arguments as in MainActivity19 and MainActivity21, with barra_m2_4 as
        // the fifth value and 35 last.
        exercise(R.string.man_m2_5, R.string.Desc_man_m2_5, "man_m2_5.gif", "X7u6Itq9aTI", R.string.barra_m2_4, 35);
        // Pause_23 matches this class's number, and Pause_24 is one higher.
        chain(Pause_23.class, Pause_24.class, Clase12ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
