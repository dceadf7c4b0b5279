/*
 * data() gives screen view id ejer8 and 11, gives exercise z37 with its GIF, video id, a second
 * name and seconds, and gives chain P8, P9 and C5N1E9. info() builds the dialog of that training.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.C5N1E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.DialogInfoClases5Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls5.n1.Ent9 (z37, 35 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer8, 11);
        // z32 is row 9 of C5N1E9, directly after z37 in row 8, and 35 matches the row seconds.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z32, 35);
        // P8 lists this class as the second argument of its own chain call, so the two classes
        // name each other.
        chain(P8.class, P9.class, C5N1E9.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel1Entreno9(this);
    }
}
