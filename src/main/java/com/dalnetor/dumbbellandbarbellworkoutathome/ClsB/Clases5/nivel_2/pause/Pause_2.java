/*
 * Sets up pause screen 2 of the Clases5 nivel_2 superset routine on ClsP. data() fills the pause
 * setup, and info() opens DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_2 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_05, R.id.ejer2, 0);
        // Shows barra_m8_4 with barra_m8_2 as the fifth argument. These are the first two rows
        // that Clase5ActivityNivel_2 lists, and the last value is 10.
        exercise(R.string.barra_m8_4, R.string.Desc_barra_m8_4, "barra_m8_4.gif", "MN_4wRthxnE", R.string.barra_m8_2, 10);
        // The MainActivity1 here is nivel_2's, the class that Clase5ActivityNivel_2 passes first
        // to its own chain call.
        chain(MainActivity1.class, MainActivity2.class, Clase5ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
