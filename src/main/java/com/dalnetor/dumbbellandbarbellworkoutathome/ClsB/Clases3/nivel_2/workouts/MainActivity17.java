/*
 * Declares a ClsM screen of the second level that gives its base class the superset layout, image,
 * view id ejer17, a barra_m3_6 exercise and its neighbouring pauses; info() constructs a
 * DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity17 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_03, R.id.ejer17, 0);
        // The arguments are the same as MainActivity15's, so barra_m3_6 leads twice in the run
        // from MainActivity14 to MainActivity17.
        exercise(R.string.barra_m3_6, R.string.Desc_barra_m3_6, "barra_m3_6.gif", "NIODZmelDQI", R.string.barra_m3_1, 35);
        chain(Pause_17.class, Pause_18.class, Clase3ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
