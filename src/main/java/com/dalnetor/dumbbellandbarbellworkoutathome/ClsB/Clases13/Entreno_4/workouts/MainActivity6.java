/*
 * Gives Entreno_4 screen 6 its layout, view id, exercise data and chained classes, and uses this
 * package's DialogInfoGiantSet for info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_04, R.id.ejer6, 0);
        // Same exercise arguments as MainActivity3. Only the view id (ejer6 vs ejer3) and the
        // pauses (Pause_6/Pause_7 vs Pause_3/Pause_4) tell the two screens apart.
        exercise(R.string.man_m7_22, R.string.Desc_man_m7_22, "man_m7_22.gif", "CoQBvYXcNzs", R.string.man_m7_1, 35);
        chain(Pause_6.class, Pause_7.class, Clase13ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
