/*
 * Configures the superset-layout ClsM screen for view id ejer23, giving the base class its
 * settings in data() and opening DialogInfoSuperSet on this activity in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity23 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_08, R.id.ejer23, 0);
        // This call is identical to the one in MainActivity21: the man_m1_10 exercise leads and
        // man_m1_20 is the fifth resource.
        exercise(R.string.man_m1_10, R.string.Desc_man_m1_10, "man_m1_10.gif", "TwToX4YGBKE", R.string.man_m1_20, 35);
        // Pause_23 also appears as the second class in MainActivity22's chain call.
        chain(Pause_23.class, Pause_24.class, Clase8ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
