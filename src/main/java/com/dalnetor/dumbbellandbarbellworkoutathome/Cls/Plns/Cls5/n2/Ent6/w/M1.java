/*
 * Configures the first Ent6 exercise screen. It passes z01 data to ClsM, links the screen to P2,
 * and opens the Ent6 dialog through info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Plns.Cls5.n2.Ent6 (z01, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer1, 0);
        // z02 is the exercise P2 shows next. M screens fill this slot with the following exercise,
        // while P screens fill it with the preceding one.
        exercise(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", R.string.z02, 40);
        // The first slot is null because no screen comes before this one. Other screens, such as
        // M12, pass a P class there.
        chain(null, P2.class, C5N2E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno6(this);
    }
}
