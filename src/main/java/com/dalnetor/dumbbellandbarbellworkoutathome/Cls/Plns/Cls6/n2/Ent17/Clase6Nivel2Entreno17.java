/*
 * Describes training Ent17 for ClsHome in data(): a header screen() call, ten row() calls in the
 * order the exercises run, then chain() naming M1 as the first exercise screen and C6ActN2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.C6ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 17 of plan 6, level 2 (day 22): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class Clase6Nivel2Entreno17 extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_06, R.string.dia22, 0);
        // Row order must stay aligned with the screens and the dialog arrays: z23 is third here,
        // M3 shows z23 with ejer3, and index 2 of each dialog array is z23.
        row(R.string.z11, R.string.Desc_z11, "z11.gif", "diViHOkOZyg", 40);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 40);
        row(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", 40);
        row(R.string.z59, R.string.Desc_z59, "z59.gif", "diViHOkOZyg", 40);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 40);
        row(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", 40);
        row(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", 40);
        row(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", 40);
        row(R.string.z89, R.string.Desc_z89, "z89.gif", "io7QFa_4zgk", 40);
        row(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 40);
        chain(M1.class, C6ActN2.class);
    }
}
