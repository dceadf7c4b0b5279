/*
 * Rest screen of Entreno_7 that chain() places between MainActivity5 and MainActivity6, set up
 * through ClsP's helpers with the routine's layout, image and info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_6 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_07, R.id.ejer6, 0);
        // man_m6_3 and man_m6_7 are the third and second rows of Clase13ActivityEntreno7.
        // MainActivity2, the step for man_m6_7, also passes man_m6_3 as its fifth id.
        exercise(R.string.man_m6_3, R.string.Desc_man_m6_3, "man_m6_3.gif", "OARzmxR_B08", R.string.man_m6_7, 10);
        chain(MainActivity5.class, MainActivity6.class, Clase13ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
