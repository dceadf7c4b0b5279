package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of stretch class 3 (row 3 of AdaptadorEstClases): its 7 stretches, then M1; close and
 * back return to RutEst. Title and subtitle as the row shows them (est_clases_03).
 */
public class C3Act extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.est_clases_03, R.string.est_clases_03, R.string.Desc_est_clases_03);
        row(R.string.est_02, R.string.Desc_est_02, "est_02.gif", "zKWQrkvFf54", 25);
        row(R.string.est_14, R.string.Desc_est_14, "est_14.gif", "xW8eKwn_tbY", 25);
        row(R.string.est_26, R.string.Desc_est_26, "est_26.gif", "imkco9_ui6o", 25);
        row(R.string.est_27, R.string.Desc_est_27, "est_27.gif", "Qb6Ysp9v7Wg", 25);
        row(R.string.est_47, R.string.Desc_est_47, "est_47.gif", "6yqLkZbxQzc", 25);
        row(R.string.est_58, R.string.Desc_est_58, "est_58.gif", "5zN8G0CuqrY", 25);
        row(R.string.est_63, R.string.Desc_est_63, "est_63.gif", "J4bK1WX5Sn8", 25);
        chain(M1.class, RutEst.class);
    }
}
