/*
 * Hands ClsM the data for one screen: data() supplies layout, image and ejer9, then the z32 entry,
 * then the chain classes. info() builds the training dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls6.n3.Ent16 (z32, 40 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer9, 0);
        // The fifth argument is z64, another exercise than z32. It is passed in the slot that M8
        // fills with z32.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z64, 40);
        // The imports list P10 before P9, but the call passes P9 first and P10 second, matching
        // the other screens.
        chain(P9.class, P10.class, Clase6Nivel3Entreno16.class);
    }

    @Override
    protected void info() {
        // Constructs the dialog with this screen as Context.
        new DialogInfoClases6Nivel3Entreno16(this);
    }
}
