/*
 * Hands the ClsM base this screen's data through data(): the exercise layout, plan 4 artwork and
 * element id, the exercise's name, description, GIF and id string, a second exercise name and the
 * linked classes. info() builds the Ent6 info dialog with this object as its Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.C4N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.DialogInfoClases4Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Plns.Cls4.n3.Ent6 (z73, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_04, R.id.ejer6, 0);
        // R.string.z102 is passed as the second exercise name. It is a different resource from the
        // z73 pair in front of it.
        exercise(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", R.string.z102, 40);
        // The two P classes carry this screen's number and the next one, 6 and 7, as M8 does with
        // 8 and 9.
        chain(P6.class, P7.class, C4N3E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel3Entreno6(this);
    }
}
