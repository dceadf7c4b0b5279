/*
 * Covers the app's entry and shared screens: the intro slider shown on first launch and skipped
 * afterwards, an exercise info screen with its video link, and the settings switches. The first
 * test depends on order, because the second WelcomeActivity is only expected to finish at once
 * after the first launch has been completed. Preferences written by one click are read back before
 * the next click, so the checks follow the click order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Switch;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.IntroSlider.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void firstLaunchShowsIntroThenHomeAndSecondLaunchGoesHome() {
        WelcomeActivity intro = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(intro.isFinishing());
        intro.findViewById(R.id.btn_skip).performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home screen is built from the intent the skip button sent before the intro is
        // launched again. The relaunched intro must then finish at once and forward to
        // MainActivity.
        Robolectric.buildActivity(MainActivity.class, home).setup();

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introNextWalksTheSlidesThenOpensHome() {
        WelcomeActivity intro = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The slide count comes from the intro_slides array. Each of the first slides-1 clicks on
        // next must start nothing, and the last click opens MainActivity: with three slides, two
        // clicks start nothing and the third leaves.
        int slides = intro.getResources().getStringArray(R.array.intro_slides).length;
        for (int i = 1; i < slides; i++) {
            intro.findViewById(R.id.btn_next).performClick();
            assertTrue(shadowOf(intro).getNextStartedActivity() == null);
        }
        intro.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exerciseInfoShowsTheExerciseAndItsVideo() throws Exception {
        // A class's exercise screen of the first commit: its info opens DetailActCls.
        Activity screen = Screens.open("com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M3");
        screen.findViewById(R.id.info).performClick();
        DetailActCls detail = Screens.follow(screen, DetailActCls.class);
        assertEquals(detail.getString(R.string.z23), Screens.text(detail, R.id.titulo));
        assertEquals(detail.getString(R.string.Desc_z23), Screens.text(detail, R.id.desc));
        detail.findViewById(R.id.buttonVideo).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video intent is checked by its action and by the end of its URI, so the check holds
        // however the address is prefixed.
        assertTrue(video.getData().toString().endsWith("hovRGLJPQtU"));
    }

    @Test
    public void settingsSwitchesChangeVoiceAndWhistle() {
        // A class overview's settings button opens them.
        Cl2Act overview = Robolectric.buildActivity(Cl2Act.class).setup().get();
        overview.findViewById(R.id.buttonEditar).performClick();
        UserSettingsActivity settings = Screens.follow(overview, UserSettingsActivity.class);
        // The switches write the default shared preferences under "voz" and "pito". Reading with
        // true as the default means a false can only come from a stored value. Turning voice off
        // must leave the whistle on, so each switch has its own key.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        Switch voz = (Switch) settings.findViewById(R.id.switchVoz);
        Switch pito = (Switch) settings.findViewById(R.id.switchPito);
        assertTrue(voz.isChecked() && pito.isChecked());
        voz.performClick();
        assertFalse(prefs.getBoolean("voz", true));
        assertTrue(prefs.getBoolean("pito", true));
        pito.performClick();
        assertFalse(prefs.getBoolean("pito", true));
    }
}
