/*
 * Configures a ClsM screen in the Clases5 nivel_3 sequence for man_m8_7 with view id ejer5, on the
 * same layout and drawable as its neighbours. info() opens DialogInfoGiantSet, and the chain names
 * Pause_5, Pause_6 and Clase5ActivityNivel_3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity5 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_05, R.id.ejer5, 0);
        // This call is identical to MainActivity2's and MainActivity8's, including man_m8_13 as
        // the fifth argument.
        exercise(R.string.man_m8_7, R.string.Desc_man_m8_7, "man_m8_7.gif", "3zouEtlijSo", R.string.man_m8_13, 35);
        chain(Pause_5.class, Pause_6.class, Clase5ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
