/*
 * Pause screen in the Entreno_15 superset run that sits between MainActivity6 and MainActivity7,
 * configured through the ClsP hooks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_7 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer7, 0);
        // man_m7_18 is the fifth argument MainActivity6 passes, so this pause shows the exercise
        // MainActivity6 names after its own; the final number is 95.
        exercise(R.string.man_m7_18, R.string.Desc_man_m7_18, "man_m7_18.gif", "msdFFXKj_Sw", R.string.barra_m7_19, 95);
        // MainActivity6 names Pause_7 as its second chain class, which places this pause right
        // after it.
        chain(MainActivity6.class, MainActivity7.class, Clase10ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
