/*
 * Configures the ClsP pause screen that chain places between MainActivity21 and MainActivity22 in
 * the level-3 giantset sequence. info() shows DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer22, 0);
        // barra_m2_14 is the fifth argument of MainActivity21's exercise call. The last value is
        // 70, unlike the 10 passed by the other level-3 pause screens shown.
        exercise(R.string.barra_m2_14, R.string.Desc_barra_m2_14, "barra_m2_14.gif", "UGyjDScpfEQ", R.string.man_m2_8, 70);
        chain(MainActivity21.class, MainActivity22.class, Clase2ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
