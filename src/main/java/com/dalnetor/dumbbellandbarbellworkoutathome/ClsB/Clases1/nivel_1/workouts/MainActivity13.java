/*
 * Sets up ClsM for the workout screen with id ejer13, showing barra_m1_10, the fourth row of
 * Clase1ActivityNivel_1, with the value 35. It links Pause_13 and Pause_14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity13 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_01, R.id.ejer13, 0);
        // From this screen to MainActivity15, the shown exercise stays barra_m1_10.
        exercise(R.string.barra_m1_10, R.string.Desc_barra_m1_10, "barra_m1_10.gif", "yeTtpNDL0k8", R.string.barra_m1_10, 35);
        // Pause_13 names this class second in its own chain, closing the pair.
        chain(Pause_13.class, Pause_14.class, Clase1ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
