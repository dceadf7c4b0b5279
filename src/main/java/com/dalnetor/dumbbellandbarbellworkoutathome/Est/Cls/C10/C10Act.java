package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of stretch class 10 (row 10 of AdaptadorEstClases): its 7 stretches, then M1; close and
 * back return to RutEst. Title and subtitle as the row shows them (est_clases_10).
 */
public class C10Act extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.est_clases_10, R.string.est_clases_10, R.string.Desc_est_clases_10);
        row(R.string.est_04, R.string.Desc_est_04, "est_04.gif", "ydIw8LBEdWA", 25);
        row(R.string.est_05, R.string.Desc_est_05, "est_05.gif", "ovXTARl9d9w", 25);
        row(R.string.est_37, R.string.Desc_est_37, "est_37.gif", "LtVAGRJB0F8", 25);
        row(R.string.est_38, R.string.Desc_est_38, "est_38.gif", "3HSs4HsqyOk", 25);
        row(R.string.est_64, R.string.Desc_est_64, "est_64.gif", "9NIxbrYrH_M", 25);
        row(R.string.est_75, R.string.Desc_est_75, "est_75.gif", "NUz54yGW9to", 25);
        row(R.string.est_76, R.string.Desc_est_76, "est_76.gif", "9NuI7mUyGW8", 25);
        chain(M1.class, RutEst.class);
    }
}
