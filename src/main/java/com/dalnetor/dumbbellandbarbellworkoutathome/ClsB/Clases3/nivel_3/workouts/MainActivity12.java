/*
 * Sets up workout 12 of Clases3 level 3 with barra_m3_8 and fifth resource barra_m3_5; the
 * arguments match MainActivity15 apart from the view id and chain. The trailing 35 is the number
 * each workout class shown for this level passes, as each row of Clase3ActivityNivel_3 does.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity12 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer12, 0);
        exercise(R.string.barra_m3_8, R.string.Desc_barra_m3_8, "barra_m3_8.gif", "s9szaaMkMdY", R.string.barra_m3_5, 35);
        // Pause_12 and Pause_13, then the level activity.
        chain(Pause_12.class, Pause_13.class, Clase3ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
