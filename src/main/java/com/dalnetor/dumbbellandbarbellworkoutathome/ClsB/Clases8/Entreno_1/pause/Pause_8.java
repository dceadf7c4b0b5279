/*
 * Feeds a class-8 day-one superset pause screen's layout, image, exercise and neighbour classes to
 * ClsP. Its info() hook constructs DialogInfoSuperSet with this activity and keeps no reference.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_8 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_08, R.id.ejer8, 0);
        // barra_m1_4 is given first and barra_m1_10 fifth, the same pair MainActivity10 uses, but
        // with the value 10 rather than 35.
        exercise(R.string.barra_m1_4, R.string.Desc_barra_m1_4, "barra_m1_4.gif", "8MSIKTs9b24", R.string.barra_m1_10, 10);
        // MainActivity7 and MainActivity8 are one below and equal to this pause's number,
        // following the shared pause rule.
        chain(MainActivity7.class, MainActivity8.class, Clase8ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
