/*
 * Sets up pause 19 of Clases3 level 3, where the exercise moves from the barra rows to man_m3_16,
 * MainActivity19's exercise; the fifth resource barra_m3_8 is MainActivity18's. It passes 90 as
 * its trailing number, as Pause_10 does.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer19, 0);
        exercise(R.string.man_m3_16, R.string.Desc_man_m3_16, "man_m3_16.gif", "Uh-FSTBcqJU", R.string.barra_m3_8, 90);
        // MainActivity18 lists this class second in its chain and MainActivity19 lists it first.
        chain(MainActivity18.class, MainActivity19.class, Clase3ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
