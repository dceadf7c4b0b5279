/*
 * Builds the start page of training Ent21 for ClsHome: screen() sets the layout, picture and day
 * title, each row() adds one exercise with its name, description, GIF, identifier string and 35
 * seconds, and chain() names the first step M1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.C6ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 21 of plan 6, level 2 (day 27): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class Clase6Nivel2Entreno21 extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_06, R.string.dia27, 0);
        row(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 35);
        row(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", 35);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 35);
        row(R.string.z84, R.string.Desc_z84, "z84.gif", "e84sxfF4Uv0", 35);
        row(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", 35);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 35);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 35);
        // M1 is the class whose own chain has null in the previous slot, so the run starts there,
        // and C6ActN2 is passed alongside it.
        chain(M1.class, C6ActN2.class);
    }
}
