/*
 * Gives get-ready screen 13 of the Ent15 training, between M12 and M13, its layout, view id,
 * exercise and links in data(), and info() builds the Ent15 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 13 of Cls.Plns.Cls6.n2.Ent15 (z28, 40 s), generated from the chain data.
 */
public class P13 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer13, 0);
        // z28 here is the second copy, row 13, so the earlier exercise is z73 from row 12, not the
        // z07 that precedes the first z28 in row 5.
        exercise(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", R.string.z73, 40);
        // Between M12 and M13, which name P13 as their next and earlier class.
        chain(M12.class, M13.class, Clase6Nivel2Entreno15.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno15(this);
    }
}
