/*
 * Configures one ClsP screen: data() passes view setup, the z74 entry and the chain classes, and
 * info() creates the dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Plns.Cls6.n3.Ent18 (z74, 40 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer12, 0);
        // z74 is row 12 of Clase6Nivel3Entreno18, and z22 in the fifth slot is row 11. P11 uses
        // that z22 as its own exercise.
        exercise(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", R.string.z22, 40);
        // M11 and M12 come before the training class.
        chain(M11.class, M12.class, Clase6Nivel3Entreno18.class);
    }

    @Override
    protected void info() {
        // The dialog is constructed with this screen as Context.
        new DialogInfoClases6Nivel3Entreno18(this);
    }
}
