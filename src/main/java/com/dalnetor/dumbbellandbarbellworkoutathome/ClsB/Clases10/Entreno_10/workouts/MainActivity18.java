/*
 * Configures the Entreno_10 workout screen for view id ejer18, the third to pass man_m9_7 after
 * MainActivity16 and MainActivity17. It is chained to Pause_18 and Pause_19 and builds
 * DialogInfoClase9Entreno6 from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // The fifth id switches to barra_m9_1, the exercise that MainActivity20 and MainActivity21
        // pass first. The gif, the identifier and the 35 still belong to man_m9_7.
        exercise(R.string.man_m9_7, R.string.Desc_man_m9_7, "man_m9_7.gif", "P0K-WxUm-OA", R.string.barra_m9_1, 35);
        chain(Pause_18.class, Pause_19.class, Clase10ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno6(this);
    }
}
