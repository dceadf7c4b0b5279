/*
 * Pause screen linking MainActivity19 to MainActivity20. data() fills the screen, exercise and
 * chain settings through ClsP, and info() opens DialogInfoSuperSet for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_20 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_07, R.id.ejer20, 0);
        // Same arguments as Pause_22, because MainActivity20 and MainActivity22 both show
        // barra_m6_10 and the screens before them both show barra_m6_5; only the id and chain
        // classes differ.
        exercise(R.string.barra_m6_10, R.string.Desc_barra_m6_10, "barra_m6_10.gif", "2UcTzFrPGJ0", R.string.barra_m6_5, 10);
        // The chain follows the numbering: the lower-numbered workout, then the higher one, then
        // the routine's home class. For example, MainActivity19 names Pause_20 second and
        // MainActivity20 names it first.
        chain(MainActivity19.class, MainActivity20.class, Clase10ActivityEntreno18.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
