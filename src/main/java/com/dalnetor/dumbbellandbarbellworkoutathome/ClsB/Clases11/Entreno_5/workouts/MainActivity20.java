/*
 * Sets up an exercise screen of the Clases11 Entreno_5 routine by overriding ClsM's data() and
 * info() hooks. data() passes the man_m2_1 resources, the ejer20 view id and the Pause_20/Pause_21
 * neighbours, then sets the inherited closeLayout. info() opens DialogInfoClase16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity20 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer20, 0);
        exercise(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", R.string.man_m2_1, 35);
        // Both neighbours belong to the Entreno_5 pause package, as the imports show. Linking to a
        // same-named Entreno_4 class would send the sequence into the other routine.
        chain(Pause_20.class, Pause_21.class, Clase11ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
