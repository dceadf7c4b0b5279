/*
 * Configures another superset-layout ClsM screen, view id ejer22, whose data() feeds the base
 * class its settings and whose info() shows DialogInfoSuperSet for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity22 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_08, R.id.ejer22, 0);
        // The exercise arguments are copied from MainActivity20, so only the view id and the Pause
        // classes set the two screens apart.
        exercise(R.string.man_m1_20, R.string.Desc_man_m1_20, "man_m1_20.gif", "P_jkzJaUPWI", R.string.man_m1_10, 35);
        // Pause_22 is the second class MainActivity21 passes, and Pause_23 is the first class
        // MainActivity23 passes.
        chain(Pause_22.class, Pause_23.class, Clase8ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
