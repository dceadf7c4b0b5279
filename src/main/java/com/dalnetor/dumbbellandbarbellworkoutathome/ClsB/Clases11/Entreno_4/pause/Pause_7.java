/*
 * Sets up a pause screen of the Clases11 Entreno_4 routine by overriding ClsP's data() and info()
 * hooks. data() supplies the man_m3_6 exercise resources, the ejer7 view id and the
 * MainActivity6/MainActivity7 neighbours, then sets closeLayout.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_7 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_03, R.id.ejer7, 0);
        exercise(R.string.man_m3_6, R.string.Desc_man_m3_6, "man_m3_6.gif", "L47_4VQyXho", R.string.man_m3_6, 60);
        chain(MainActivity6.class, MainActivity7.class, Clase11ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The new dialog is not stored anywhere, so anything it shows is started from its
        // constructor chain into the Clases10 class.
        new DialogInfoWeider(this);
    }
}
