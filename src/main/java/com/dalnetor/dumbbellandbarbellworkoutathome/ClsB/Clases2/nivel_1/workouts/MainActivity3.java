/*
 * Configures the level-1 exercise screen ejer3 for ClsM from data(), and info() builds a
 * DialogInfoWeider on this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity3 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_02, R.id.ejer3, 0);
        // The fifth argument equals the first here. MainActivity4 passes the same exercise with
        // man_m2_6 in that slot instead.
        exercise(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", R.string.man_m2_1, 35);
        // Pause_3 also appears second in MainActivity2's chain, so two neighbouring screens name
        // it.
        chain(Pause_3.class, Pause_4.class, Clase2ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
