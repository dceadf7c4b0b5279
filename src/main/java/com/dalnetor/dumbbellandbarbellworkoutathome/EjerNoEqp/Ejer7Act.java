/*
 * Defines the exercise page for the muscle resource musculo_8 by overriding two methods of
 * EjerBaseAct: one provides the title resource and the other fills the inherited wordsList.
 * prepareWordsList appends thirty-two Word rows, and each names musculo_8 as its muscle, so the
 * page and its entries share one resource id. The rows repeat those of Ejer1Act, Ejer2Act,
 * Ejer3Act, Ejer5Act and Ejer6Act exactly in order, strings and assets; only the muscle resource
 * is different in each of these files.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp;

import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * musculo_8 (entry 7 of Ent.R1's muscle menu). No file names its bodyweight exercises,
 * so it lists those of its sibling Ejer4Act.
 */
public class Ejer7Act extends EjerBaseAct {

    /**
     * Returns the resource id, not resolved text; every row below passes the same id as its third
     * argument, so the two must be edited together.
     */
    @Override
    protected int getTitulo() {
        return R.string.musculo_8;
    }

    /**
     * Only appends and never clears wordsList first; the rows run in ascending zNN order from z04
     * to z82, and that call order is the list order.
     */
    @Override
    protected void prepareWordsList() {
        // Each row has the same shape: a key string, the name resource zNN, this page's muscle
        // resource, the asset file zNN.gif and the description Desc_zNN, with one zNN shared by
        // the name, asset and description.
        wordsList.add(new Word("Y7G1Vp_f314", R.string.z04, R.string.musculo_8, "z04.gif", R.string.Desc_z04));
        wordsList.add(new Word("nRtDrd__ibI", R.string.z05, R.string.musculo_8, "z05.gif", R.string.Desc_z05));
        wordsList.add(new Word("setxD5B4_Sk", R.string.z06, R.string.musculo_8, "z06.gif", R.string.Desc_z06));
        wordsList.add(new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_8, "z08.gif", R.string.Desc_z08));
        wordsList.add(new Word("L-LGD9r77wg", R.string.z09, R.string.musculo_8, "z09.gif", R.string.Desc_z09));
        wordsList.add(new Word("dCf5YExPDwE", R.string.z10, R.string.musculo_8, "z10.gif", R.string.Desc_z10));
        wordsList.add(new Word("voRLqCVuFsA", R.string.z12, R.string.musculo_8, "z12.gif", R.string.Desc_z12));
        wordsList.add(new Word("GdptS7IsEnQ", R.string.z13, R.string.musculo_8, "z13.gif", R.string.Desc_z13));
        wordsList.add(new Word("mb20Un3wPSY", R.string.z14, R.string.musculo_8, "z14.gif", R.string.Desc_z14));
        wordsList.add(new Word("Nevs3w-r_bs", R.string.z16, R.string.musculo_8, "z16.gif", R.string.Desc_z16));
        wordsList.add(new Word("cGd6TOb4q1I", R.string.z20, R.string.musculo_8, "z20.gif", R.string.Desc_z20));
        wordsList.add(new Word("Dimhm8K_8T0", R.string.z24, R.string.musculo_8, "z24.gif", R.string.Desc_z24));
        wordsList.add(new Word("5aByLdI89G0", R.string.z25, R.string.musculo_8, "z25.gif", R.string.Desc_z25));
        wordsList.add(new Word("G0eYxz1su6s", R.string.z26, R.string.musculo_8, "z26.gif", R.string.Desc_z26));
        wordsList.add(new Word("kR7dpUDUtXc", R.string.z27, R.string.musculo_8, "z27.gif", R.string.Desc_z27));
        wordsList.add(new Word("YQVcMTwQ0Jw", R.string.z29, R.string.musculo_8, "z29.gif", R.string.Desc_z29));
        wordsList.add(new Word("uFcrpTqOOzQ", R.string.z30, R.string.musculo_8, "z30.gif", R.string.Desc_z30));
        wordsList.add(new Word("DXePV3AtvkU", R.string.z31, R.string.musculo_8, "z31.gif", R.string.Desc_z31));
        wordsList.add(new Word("BOc-AiqYbpA", R.string.z35, R.string.musculo_8, "z35.gif", R.string.Desc_z35));
        wordsList.add(new Word("eeswH9_hBGk", R.string.z36, R.string.musculo_8, "z36.gif", R.string.Desc_z36));
        wordsList.add(new Word("GzjEFH4ioqY", R.string.z39, R.string.musculo_8, "z39.gif", R.string.Desc_z39));
        wordsList.add(new Word("Gd_n6VHpwJQ", R.string.z45, R.string.musculo_8, "z45.gif", R.string.Desc_z45));
        wordsList.add(new Word("udBYUk9Hyro", R.string.z46, R.string.musculo_8, "z46.gif", R.string.Desc_z46));
        wordsList.add(new Word("D7rwphgy1kY", R.string.z47, R.string.musculo_8, "z47.gif", R.string.Desc_z47));
        wordsList.add(new Word("OSR8Vqetjc8", R.string.z58, R.string.musculo_8, "z58.gif", R.string.Desc_z58));
        wordsList.add(new Word("DAgKBDxyKpc", R.string.z66, R.string.musculo_8, "z66.gif", R.string.Desc_z66));
        wordsList.add(new Word("mW9Pqq1JOgg", R.string.z67, R.string.musculo_8, "z67.gif", R.string.Desc_z67));
        wordsList.add(new Word("ZOJA0dN1yUw", R.string.z68, R.string.musculo_8, "z68.gif", R.string.Desc_z68));
        wordsList.add(new Word("KgbXYG50FC0", R.string.z69, R.string.musculo_8, "z69.gif", R.string.Desc_z69));
        wordsList.add(new Word("P4JLDGwpY1w", R.string.z78, R.string.musculo_8, "z78.gif", R.string.Desc_z78));
        wordsList.add(new Word("RGWa4Ae7KJc", R.string.z81, R.string.musculo_8, "z81.gif", R.string.Desc_z81));
        wordsList.add(new Word("4uAg63GuC1I", R.string.z82, R.string.musculo_8, "z82.gif", R.string.Desc_z82));
    }
}
