package com.dalnetor.dumbbellandbarbellworkoutathome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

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
        Robolectric.buildActivity(MainActivity.class, home).setup();

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introNextWalksTheSlidesThenOpensHome() {
        WelcomeActivity intro = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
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
    public void detailShowsTheExerciseAndItsVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActCls.class)
                .putExtra("titulo", "Squat").putExtra("desc", "Bend the knees")
                .putExtra("gif", "none.gif").putExtra("video", "abc123");
        DetailActCls detail = Robolectric.buildActivity(DetailActCls.class, intent).setup().get();
        assertEquals("Squat", ((TextView) detail.findViewById(R.id.titulo)).getText().toString());
        assertEquals("Bend the knees", ((TextView) detail.findViewById(R.id.desc)).getText().toString());
        detail.findViewById(R.id.buttonVideo).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getData().toString().endsWith("abc123"));
    }

    @Test
    public void settingsSwitchesChangeVoiceAndWhistle() {
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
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
