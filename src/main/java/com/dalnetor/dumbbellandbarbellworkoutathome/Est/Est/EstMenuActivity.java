package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est;

import android.view.MenuItem;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.RutinaMenuActivity;

/**
 * A stretching routine's level screen: ten rows, written as the existing ones (Est1R3Act, Est2R4Act,
 * R1ActM2). Row N opens the N-th list screen and its round check box keeps whether that list is
 * done, in "spWords" under key + N: the routines' RutinaMenuActivity, without the interstitial,
 * and with the up arrow going back. A subclass gives only its data through the constructor.
 */
public abstract class EstMenuActivity extends RutinaMenuActivity {

    /**
     * layout is activity_rutinas_1_detalle (est1 routines and muscles) or activity_est1_detalle (est2
     * and est3); titulo the toolbar title and t_Titulo; musculo the t_musculo text, or 0 to show the
     * count there as the level screens do; image and imageMusculo the two header drawables; key the
     * prefix of the done keys; rutinas the ten list screens.
     */
    protected EstMenuActivity(int layout, int titulo, int musculo, int image, int imageMusculo, String key,
                              Class<?>[] rutinas) {
        super(layout, titulo, musculo, image, imageMusculo, key, rutinas, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=1234567890123456789", true);
    }
}
