/*
 * Workout screen entered through Pause_2 and left through Pause_3. data() configures it via ClsM,
 * and info() opens DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity2 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_07, R.id.ejer2, 0);
        // Identical to MainActivity4's call; MainActivity6 shows the same exercise but passes
        // man_m6_8 fifth instead.
        exercise(R.string.man_m6_3, R.string.Desc_man_m6_3, "man_m6_3.gif", "OARzmxR_B08", R.string.man_m6_2, 35);
        chain(Pause_2.class, Pause_3.class, Clase10ActivityEntreno18.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
