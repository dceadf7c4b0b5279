/*
 * Configures Entreno_5 pause 19 with ClsP's hooks. Its chain() call covers MainActivity18 and
 * MainActivity19 plus the routine activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_05, R.id.ejer19, 0);
        // The trailing 90 is larger than the 10 most pauses here pass and the 35 every shown
        // workout passes. man_m8_16 is MainActivity18's last resource argument.
        exercise(R.string.man_m8_16, R.string.Desc_man_m8_16, "man_m8_16.gif", "gAW1o9027cI", R.string.barra_m8_16, 90);
        chain(MainActivity18.class, MainActivity19.class, Clase13ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
