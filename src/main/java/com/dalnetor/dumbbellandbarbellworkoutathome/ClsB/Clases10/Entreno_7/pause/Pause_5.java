/*
 * Configures a pause step for ClsP with view id R.id.ejer5, the barra_m3_15 strings and gif, and
 * links to MainActivity4, MainActivity5 and the Entreno7 routine class; info() opens
 * DialogInfoClase9Entreno3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_5 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer5, 0);
        // The first and fifth ids match, both barra_m3_15; Pause_7 passes this id fifth after a
        // different first one.
        exercise(R.string.barra_m3_15, R.string.Desc_barra_m3_15, "barra_m3_15.gif", "2kt9o2PNYZ0", R.string.barra_m3_15, 60);
        // Both workout classes come from Entreno_7.workouts, not from the same-named Entreno_6
        // classes.
        chain(MainActivity4.class, MainActivity5.class, Clase10ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno3(this);
    }
}
