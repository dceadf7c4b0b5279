/*
 * Exercise screen of the Entreno_15 superset run, set up through the ClsM hooks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer18, 0);
        // Shows barra_m7_21 as MainActivity14 and 16 do, but names man_m7_10 as fifth argument,
        // the exercise MainActivity19 takes next.
        exercise(R.string.barra_m7_21, R.string.Desc_barra_m7_21, "barra_m7_21.gif", "-0gfNtSHQhA", R.string.man_m7_10, 35);
        // Pause_18 and Pause_19 are the pauses on either side of this screen; Pause_19 is also
        // MainActivity19's first class.
        chain(Pause_18.class, Pause_19.class, Clase10ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
