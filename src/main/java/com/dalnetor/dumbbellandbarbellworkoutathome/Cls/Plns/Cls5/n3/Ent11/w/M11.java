/*
 * Supplies ClsM with the layout, image, exercise data and neighbour classes for exercise z74 in
 * training C5N3E11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 11 of Cls.Plns.Cls5.n3.Ent11 (z74, 45 s), generated from the chain data.
 */
public class M11 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer11, 0);
        // R.string.z78 fills the fifth slot; in the exercise screens of training 12 below, this
        // slot holds the exercise of the following row in the training list.
        exercise(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", R.string.z78, 45);
        // P11 takes the first slot and P12 the second, so only the class in the second slot shares
        // this screen's successor number.
        chain(P11.class, P12.class, C5N3E11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno11(this);
    }
}
