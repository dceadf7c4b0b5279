/*
 * Pause screen before MainActivity22 in the Entreno_15 superset run, configured through the ClsP
 * hooks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        // R.id.ejer22 is the same id MainActivity22 passes, so this pause and the exercise after
        // it share one view id.
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer22, 0);
        // Copies MainActivity22's exercise arguments apart from the last number, 10 here against
        // 35 there.
        exercise(R.string.man_m7_20, R.string.Desc_man_m7_20, "man_m7_20.gif", "lFpFnrBpZWw", R.string.man_m7_10, 10);
        chain(MainActivity21.class, MainActivity22.class, Clase10ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The dialog is built and not kept, so whatever it does happens in its constructor.
        new DialogInfoSuperSet(this);
    }
}
