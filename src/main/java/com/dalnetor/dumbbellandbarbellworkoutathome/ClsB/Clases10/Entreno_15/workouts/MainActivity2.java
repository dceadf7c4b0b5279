/*
 * Exercise screen of the Entreno_15 superset run, set up through ClsM's data() and info() hooks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity2 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer2, 0);
        // barra_m7_19 with barra_m7_4 as fifth argument; MainActivity4 passes the same values, and
        // MainActivity6 keeps barra_m7_19 but changes the fifth to man_m7_18.
        exercise(R.string.barra_m7_19, R.string.Desc_barra_m7_19, "barra_m7_19.gif", "-oDea5RXQwg", R.string.barra_m7_4, 35);
        // Pause_2 and Pause_3 are the pauses around it, following the Pause_N, MainActivityN,
        // Pause_N+1 order.
        chain(Pause_2.class, Pause_3.class, Clase10ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
