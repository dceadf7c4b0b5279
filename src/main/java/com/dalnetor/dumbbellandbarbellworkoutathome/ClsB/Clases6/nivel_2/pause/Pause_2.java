/*
 * Sets up the ejer2 pause screen of the nivel_2 routine through two ClsP hooks. data() passes the
 * superset exercise layout, the shared image, the exercise data and the chain of MainActivity1,
 * MainActivity2 and Clase6ActivityNivel_2 to inherited helpers. info() constructs a
 * DialogInfoSuperSet with this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_2 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_06, R.id.ejer2, 0);
        // The arguments match MainActivity2 of this level except the last one, which is 10 here
        // instead of 35.
        exercise(R.string.barra_m9_6, R.string.Desc_barra_m9_6, "barra_m9_6.gif", "r8hVOsK1aas", R.string.barra_m9_1, 10);
        chain(MainActivity1.class, MainActivity2.class, Clase6ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
