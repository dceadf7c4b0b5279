/*
 * Supplies a class-8 day-one superset pause screen's resources to ClsP and routes info() to a new
 * DialogInfoSuperSet. The structure matches every other pause screen here.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_08, R.id.ejer19, 0);
        // man_m1_10 is given first and man_m1_1 fifth. The last value, 95, is shared only with
        // Pause_7; other pauses pass 10 or 70.
        exercise(R.string.man_m1_10, R.string.Desc_man_m1_10, "man_m1_10.gif", "TwToX4YGBKE", R.string.man_m1_1, 95);
        // The workout screens are 18 and 19, one below and equal to this pause's number, then the
        // day's list activity.
        chain(MainActivity18.class, MainActivity19.class, Clase8ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
