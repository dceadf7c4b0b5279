/*
 * Configures one timed exercise step of training Ent14 by passing fixed layout, image, text and
 * GIF resources to the ClsM hooks, and names the get-ready screens on either side of it and the
 * training overview.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 11 of Cls.Plns.Cls5.n3.Ent14 (z22, 35 s), generated from the chain data.
 */
public class M11 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer11, 0);
        // The fifth argument names a different exercise, z74. The last argument, 35, is the
        // seconds value that the other Ent14 exercise screens shown also use.
        exercise(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", R.string.z74, 35);
        // Passes P11, the get-ready screen with this screen's number, then P12, the next one, and
        // then the overview C5N3E14. If screens are renumbered, all three must be updated here.
        chain(P11.class, P12.class, C5N3E14.class);
    }

    @Override
    protected void info() {
        // The info hook builds the Ent14 info dialog with this activity as its Context. Every
        // Ent14 screen in this package builds the same dialog.
        new DialogInfoClases5Nivel3Entreno14(this);
    }
}
