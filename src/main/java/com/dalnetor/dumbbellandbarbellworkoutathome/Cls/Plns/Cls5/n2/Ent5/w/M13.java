/*
 * Gives ClsM the fixed data for z49, thirteenth of C5N2E5's rows, at 45. info() builds the Ent5
 * dialog with this screen as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 13 of Cls.Plns.Cls5.n2.Ent5 (z49, 45 s), generated from the chain data.
 */
public class M13 extends ClsM {

    @Override
    protected void data() {
        // ejer13 matches z49's thirteenth row.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer13, 0);
        // The fifth argument, z43, is row 14 and the exercise M14 shows.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", R.string.z43, 45);
        // P13 is passed second by M12 and first here. P14 then appears first in M14.
        chain(P13.class, P14.class, C5N2E5.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno5(this);
    }
}
