/*
 * Exercise screen of the Entreno_15 superset run, set up through ClsM's data() and info() hooks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity8 extends ClsM {
    @Override
    protected void data() {
        // R.id.ejer8 is the id Pause_8 uses too.
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer8, 0);
        // man_m7_15 with man_m7_18 fifth; Pause_8, the screen before, passes these same values
        // with 10 in place of 35.
        exercise(R.string.man_m7_15, R.string.Desc_man_m7_15, "man_m7_15.gif", "WjL79fO2YF4", R.string.man_m7_18, 35);
        // Pause_8 and Pause_9 frame this screen in the alternating order of the run.
        chain(Pause_8.class, Pause_9.class, Clase10ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
