/*
 * Describes training 15 to ClsHome: the screen setup, fifteen ordered rows of 35 seconds and a
 * chain call. Rows may repeat an exercise: z01 sits at rows one and nine and z28 at rows five and
 * thirteen, each with the same GIF and string, so M8 naming z01 as its next exercise means row
 * nine. Row positions line up with the ejer1 to ejer15 view IDs of the step classes, and M15, on
 * ejer15 with z102, has no following class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.C6ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 15 of plan 6, level 3 (day 19): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class Clase6Nivel3Entreno15 extends ClsHome {

    @Override
    protected void data() {
        // The day string dia19 follows dia18 used by Ent14.
        screen(R.layout.activity_clase, R.drawable.clases_06, R.string.dia19, 0);
        row(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", 35);
        row(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", 35);
        row(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", 35);
        row(R.string.z07, R.string.Desc_z07, "z07.gif", "HPfyY8XATxo", 35);
        row(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", 35);
        row(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", 35);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 35);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 35);
        row(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", 35);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 35);
        row(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", 35);
        row(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", 35);
        row(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", 35);
        row(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", 35);
        row(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", 35);
        chain(M1.class, C6ActN3.class);
    }
}
