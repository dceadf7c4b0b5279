/*
 * Configures a ClsP screen with the giant-set layout, image and R.id.ejer3, the man_m2_3 exercise
 * and three chained classes. info() opens DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_3 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer3, 0);
        // The exercise is man_m2_3 with barra_m2_2 fifth. In Clase13ActivityEntreno2 the
        // barra_m2_2 row sits directly above man_m2_3.
        exercise(R.string.man_m2_3, R.string.Desc_man_m2_3, "man_m2_3.gif", "IlJeJOsm86A", R.string.barra_m2_2, 10);
        // MainActivity2 and MainActivity3 are one number below this class's own, then its own.
        chain(MainActivity2.class, MainActivity3.class, Clase13ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
