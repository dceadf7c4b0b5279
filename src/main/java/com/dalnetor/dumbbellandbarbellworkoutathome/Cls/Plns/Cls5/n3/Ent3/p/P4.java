/*
 * Gives ClsP the layout, picture, slot id and exercise data for the get-ready step that comes
 * before exercise screen M4, plus its neighbours and the training's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.C5N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.DialogInfoClases5Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Plns.Cls5.n3.Ent3 (z01, 10 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer4, 0);
        // z78 is the exercise M3 shows, so this step names the one just finished; 10 is the
        // countdown in seconds.
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z78, 10);
        // M3 comes before and M4 after, then the overview C5N3E3.
        chain(M3.class, M4.class, C5N3E3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno3(this);
    }
}
