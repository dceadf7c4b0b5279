/*
 * Sets up get-ready screen four of this training from fixed data and builds the shared dialog in
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Plns.Cls5.n2.Ent14 (z12, 40 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer4, 0);
        // Row 4 of C5N2E14 is z12, and row 3 is z51, which M3 shows.
        exercise(R.string.z12, R.string.Desc_z12, "z12.gif", "voRLqCVuFsA", R.string.z51, 40);
        // M3's chain names P3 and P4, so M3 and this class point at each other.
        chain(M3.class, M4.class, C5N2E14.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno14(this);
    }
}
