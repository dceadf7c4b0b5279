/*
 * Configures pause 6 of the Entreno_3 routine for ClsP. data() supplies resources, exercise data
 * and neighbour workout classes to inherited calls, and info() creates the routine's
 * DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_6 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer6, 0);
        // The title man_m3_22 is also the fifth id of Pause_7, the pause after MainActivity6. Both
        // name the exercise of MainActivity6, which is the second class chained here.
        exercise(R.string.man_m3_22, R.string.Desc_man_m3_22, "man_m3_22.gif", "N2RsY3175lM", R.string.man_m3_7, 10);
        chain(MainActivity5.class, MainActivity6.class, Clase13ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
