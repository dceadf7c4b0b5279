/*
 * Configures step 6 of the Entreno_6 routine through ClsM hooks, with the same exercise and gif as
 * step 4 but a different fifth argument, man_m6_3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer6, 0);
        exercise(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", R.string.man_m6_3, 35);
        // Chains Pause_6 and Pause_7 and then Clase11ActivityEntreno6.
        chain(Pause_6.class, Pause_7.class, Clase11ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // A new dialog is created on every call and nothing stores it, so any effect comes from
        // its constructor receiving this activity.
        new DialogInfoClase14(this);
    }
}
