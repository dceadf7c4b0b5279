/*
 * Sets up Entreno_4 screen 26 through ClsM's hooks, naming its layout, drawable, view id, exercise
 * resources and the classes handed to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity26 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_04, R.id.ejer26, 0);
        // Naming man_m7_5 last brings the three screens back to their start: 24 names 25's
        // resource, 25 names 26's, and 26 names 24's.
        exercise(R.string.man_m7_21, R.string.Desc_man_m7_21, "man_m7_21.gif", "M5423gYBkpU", R.string.man_m7_5, 35);
        chain(Pause_26.class, Pause_27.class, Clase13ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The dialog object is not kept, so anything it shows must come from its constructor.
        new DialogInfoGiantSet(this);
    }
}
