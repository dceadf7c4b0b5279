/*
 * Sets up the pause screen that sits between MainActivity17 and MainActivity18. data() passes the
 * layout, image, exercise and neighbouring classes to inherited ClsP helpers, and info() opens
 * DialogInfoSuperSet for this activity. It passes R.id.ejer18, the same id MainActivity18 gives
 * screen().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_18 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_07, R.id.ejer18, 0);
        // The first string is MainActivity18's exercise and the fifth is MainActivity17's, so keep
        // these in step with those two screens; pauses pass 10 where workout screens pass 35.
        exercise(R.string.barra_m6_6, R.string.Desc_barra_m6_6, "barra_m6_6.gif", "k17nuDRp2l0", R.string.barra_m6_8, 10);
        chain(MainActivity17.class, MainActivity18.class, Clase10ActivityEntreno18.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
