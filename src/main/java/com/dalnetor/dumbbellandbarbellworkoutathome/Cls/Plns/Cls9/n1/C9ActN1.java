/*
 * Builds the level 1 screen of plan 9. One screen call sets the layout, drawable, plan title and
 * level label. Eight row calls list the exercises in order, each with its string ids, GIF name, a
 * text id and 25. The chain call names M1 and MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Level 1 of plan 9: its training: its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class C9ActN1 extends ClsHome {

    @Override
    protected void data() {
        // Only the last argument changes across the three plan 9 levels: levelFacil here,
        // levelMedio in C9ActN2 and levelDificil in C9ActN3.
        screen(R.layout.activity_clase, R.drawable.clases_07, R.string.planes_09, R.string.levelFacil);
        // The row order z02, z15, z52, z44, z23, z38, z78, z93 matches the arrays in
        // DialogInfoClases9Nivel1. The M screens name the next row's exercise, for example M2
        // (z15) names z52.
        row(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", 25);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 25);
        row(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", 25);
        row(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", 25);
        row(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", 25);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 25);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 25);
        row(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", 25);
        // M1 comes first. Its own chain starts with null, so no class is named before it.
        chain(M1.class, MainActivity.class);
    }
}
