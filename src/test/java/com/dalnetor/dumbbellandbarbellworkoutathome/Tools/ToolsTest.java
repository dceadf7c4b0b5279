/*
 * Exercises the tools reached from the home screen's tools tab. Each test opens a tool by its row
 * in the tab's list, or builds its screen directly, then drives its views and checks computed
 * texts, started screens, scheduled alarms, posted notifications or saved preferences. As used
 * here, the rows are 0 calorie dialog, 1 alarms, 2 body fat, 3 tips, 4 supplements, 5 monthly
 * measurements and 6 cardio stopwatch. Screens.follow asserts the started class and builds it from
 * that intent, so the intent's extras reach the screen under test.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Screens;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Alarma.AlarmMe;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Alarma.AlarmNotification;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Alarma.AlarmReceiver;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Alarma.BootCompletedReceiver;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Cardio.CardioActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal.ComCorporalActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal.Pliegue.PliegueActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal.ResultadosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Medidas.FragmentEnero;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Medidas.MedidasActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SuplementosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.A.FragmentSuplementoA_C;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.A.SubA;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.C.SubdD;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Tips.DetailActivityTip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Tips.TipsActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * The application is the context whose shadowed alarm manager, notification manager, started
     * activities and preferences the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the home screen's tools tab and clicks the row; returns the home screen. */
    private MainActivity clickToolsRow(int row) {
        // A fresh MainActivity on each call, so each test starts at the home screen with no
        // earlier started intents queued.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.clickRow((RecyclerView) Screens.tab(home, ToolsFragment.class).getView()
                .findViewById(R.id.reciclador), row);
        return home;
    }

    private static void type(AppCompatActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Takes a root view rather than an activity, so the same helper reads from activity windows,
     * fragment views and dialog windows.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void bodyFatFromSkinfoldsShowsOnResults() {
        // Row 2 of the tools list opens the body-fat calculator.
        ComCorporalActivity calc = Screens.follow(clickToolsRow(2), ComCorporalActivity.class);
        type(calc, R.id.peso, "80");
        int[] pliegues = {R.id.pliegue1, R.id.pliegue2, R.id.pliegue3, R.id.pliegue4, R.id.pliegue5, R.id.pliegue6};
        String[] mm = {"10", "12", "15", "20", "13", "10"};
        for (int i = 0; i < 6; i++) {
            type(calc, pliegues[i], mm[i]);
        }
        calc.findViewById(R.id.calcular).performClick();

        // Man, sum 80 mm: 0.1051 * 80 + 2.585 = 10.993 %.
        ResultadosActivity res = Screens.follow(calc, ResultadosActivity.class);
        View root = res.getWindow().getDecorView();
        // 10.993 rounded to one decimal is shown as "11.0 %".
        assertEquals("11.0 %", text(root, R.id.textView_a));
        // Fat mass is 10.993 % of 80 kg, which is 8.79 kg and shows as 8.8 kg.
        assertEquals("8.8 kg", text(root, R.id.textView_b));
        // Lean mass is 80 minus 8.79, which is 71.2 kg.
        assertEquals("71.2 kg", text(root, R.id.textView_c));
        // The six skinfolds 10, 12, 15, 20, 13 and 10 add up to the 80 mm shown.
        assertEquals("80.0 mm", text(root, R.id.textView_d));

        ((RadioButton) calc.findViewById(R.id.radioMujer)).setChecked(true);
        // Recalculating from the same screen; only the textView_a extra of the new intent is
        // checked, without building a second results screen.
        calc.findViewById(R.id.calcular).performClick();
        // Woman: 0.1548 * 80 + 3.580 = 15.964 %.
        assertEquals("16.0 %", shadowOf(calc).getNextStartedActivity().getStringExtra("textView_a"));
    }

    @Test
    public void bodyFatRefusesEmptyAndNonNumericFields() {
        // Built directly, since only the validation matters here.
        ComCorporalActivity calc = Robolectric.buildActivity(ComCorporalActivity.class).setup().get();
        type(calc, R.id.peso, "80");
        type(calc, R.id.pliegue1, "10");
        type(calc, R.id.pliegue2, "12");
        // pliegue3 is left empty and pliegue4 holds "abc"; both fields get an error after one tap,
        // so validation marks every bad field rather than stopping at the first.
        type(calc, R.id.pliegue4, "abc");
        type(calc, R.id.pliegue5, "13");
        type(calc, R.id.pliegue6, "10");
        calc.findViewById(R.id.calcular).performClick();
        // No results screen starts while any field fails validation.
        assertNull(shadowOf(calc).getNextStartedActivity());
        assertEquals(calc.getString(R.string.campo_vacio), ((EditText) calc.findViewById(R.id.pliegue3)).getError().toString());
        assertEquals(calc.getString(R.string.dato_no_valido), ((EditText) calc.findViewById(R.id.pliegue4)).getError().toString());
    }

    @Test
    public void resultsInfoMenuOpensTheSkinfoldSitesAndTheirDetail() {
        ResultadosActivity res = Robolectric.buildActivity(ResultadosActivity.class).setup().get();
        // The results screen's info menu item leads to the list of skinfold sites.
        shadowOf(res).clickMenuItem(R.id.action_info);
        PliegueActivity sites = Screens.follow(res, PliegueActivity.class);
        // Row 1 is the second site, whose detail shows medida2 and medida2text.
        Screens.clickRow((RecyclerView) sites.findViewById(R.id.reciclador), 1);
        DetailActivityTip detail = Screens.follow(sites, DetailActivityTip.class);
        assertEquals(detail.getString(R.string.medida2), text(detail.getWindow().getDecorView(), R.id.titulo));
        assertEquals(detail.getString(R.string.medida2text), text(detail.getWindow().getDecorView(), R.id.descripcion));
    }

    @Test
    public void anAlarmGoesOffAndItsReceiverPostsTheNotification() {
        // Row 1 of the tools list opens the alarm screen.
        AlarmMe alarms = Screens.follow(clickToolsRow(1), AlarmMe.class);
        type(alarms, R.id.titulo, "Entrenar");
        TimePicker hora = (TimePicker) alarms.findViewById(R.id.hora);
        hora.setCurrentHour(7);
        hora.setCurrentMinute(30);
        alarms.findViewById(R.id.agregar).performClick();
        // Adding the alarm lists it straight away.
        assertEquals(1, ((ListView) alarms.findViewById(R.id.lista)).getAdapter().getCount());

        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(manager).getNextScheduledAlarm();
        // The trigger lies in the future, yet the checks below still expect 7:30, so if 7:30 has
        // already passed today the alarm falls on a later day.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));

        // The system fires the alarm: the broadcast reaches AlarmReceiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is called directly with the pending intent's saved intent, as the system
        // would deliver it when the alarm fires.
        new AlarmReceiver().onReceive(app, fired);
        // The receiver starts AlarmNotification through the application context, so the started
        // intent is read from the application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmNotification.class.getName(), started.getComponent().getClassName());
        // Building that screen from the received intent is what leads to the single notification,
        // whose text is the alarm title "Entrenar".
        Robolectric.buildActivity(AlarmNotification.class, started).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Entrenar", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void alarmsNeedATitleComeBackAfterRebootAndCanBeDeleted() {
        AlarmMe alarms = Robolectric.buildActivity(AlarmMe.class).setup().get();
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A tap with an empty title is refused.
        alarms.findViewById(R.id.agregar).performClick();
        assertEquals(alarms.getString(R.string.campo_vacio), ((EditText) alarms.findViewById(R.id.titulo)).getError().toString());
        // The refused alarm schedules nothing.
        assertNull(shadowOf(manager).getNextScheduledAlarm());

        type(alarms, R.id.titulo, "Pierna");
        alarms.findViewById(R.id.agregar).performClick();
        // A reboot clears the system's alarms; BootCompletedReceiver schedules the saved ones again.
        manager.cancel(shadowOf(manager).getNextScheduledAlarm().operation);
        assertNull(shadowOf(manager).getNextScheduledAlarm());
        // Exactly one alarm comes back: the saved "Pierna" alarm, since the refused one was never
        // stored.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, shadowOf(manager).getScheduledAlarms().size());

        ListView lista = (ListView) alarms.findViewById(R.id.lista);
        // Tapping a row asks for confirmation in an AlertDialog, and its positive button deletes
        // the alarm.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion's posted work finish before the list is counted.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, lista.getAdapter().getCount());
        // Deleting also cancels the scheduled system alarm.
        assertNull(shadowOf(manager).getNextScheduledAlarm());
        AlarmMe reopened = Robolectric.buildActivity(AlarmMe.class).setup().get();
        // A newly built AlarmMe lists nothing, so the deletion reached storage and not just the
        // on-screen adapter.
        assertEquals(0, ((ListView) reopened.findViewById(R.id.lista)).getAdapter().getCount());
    }

    @Test
    public void aMonthsMeasurementIsKept() {
        // Row 5 of the tools list opens the monthly measurements, one pager page per month.
        MedidasActivity medidas = Screens.follow(clickToolsRow(5), MedidasActivity.class);
        ViewPager months = (ViewPager) medidas.findViewById(R.id.pager);
        assertEquals(12, months.getAdapter().getCount());
        // Every month's page opens on fragment_medidas.
        for (int i = 11; i >= 0; i--) {
            months.setCurrentItem(i);
            shadowOf(getMainLooper()).idle();
            assertTrue(((Fragment) months.getAdapter().instantiateItem(months, i)).getView().findViewById(R.id.peso) != null);
        }
        // Ending the loop on index 0 leaves January's fragment added, where the fragment helper
        // can find it.
        View enero = fragment(medidas, FragmentEnero.class).getView();
        ((EditText) enero.findViewById(R.id.peso)).setText("80.5");
        ((EditText) enero.findViewById(R.id.anotaciones)).setText("enero");
        enero.findViewById(R.id.guardar).performClick();
        // The weight is saved to the pesoEnero preferences file under the key datopesoEnero.
        assertEquals("80.5", app.getSharedPreferences("pesoEnero", 0).getString("datopesoEnero", null));

        // A new MedidasActivity must read both the weight and the notes back into January's page.
        MedidasActivity again = Robolectric.buildActivity(MedidasActivity.class).setup().get();
        View kept = fragment(again, FragmentEnero.class).getView();
        assertEquals("80.5", text(kept, R.id.peso));
        assertEquals("enero", text(kept, R.id.anotaciones));
    }

    /**
     * Returns the first fragment of the given type among those added directly to the activity's
     * support manager; nested child fragments are not searched, and a missing type fails the test
     * with the type's name.
     */
    private static Fragment fragment(AppCompatActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void aSupplementOpensWithItsTabs() throws Exception {
        SuplementosActivity list = Screens.follow(clickToolsRow(4), SuplementosActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.reciclador);
        // 29 rows, so the loop below visits indices 28 down to 0.
        assertEquals(29, rows.getAdapter().getItemCount());
        // Row 0 opens SubA, titled suplemento1, with three tabs.
        Screens.clickRow(rows, 0);
        SubA sub = Screens.follow(list, SubA.class);
        TabLayout tabs = (TabLayout) sub.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(sub.getString(R.string.sup_tab_3), tabs.getTabAt(2).getText().toString());
        assertEquals(sub.getString(R.string.suplemento1), sub.getSupportActionBar().getTitle().toString());
        // Selecting the third tab shows FragmentSuplementoA_C with the text suplemento1_3.
        tabs.getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(sub.getString(R.string.suplemento1_3), text(fragment(sub, FragmentSuplementoA_C.class).getView(), R.id.Texto));

        // Every row opens a screen with at least one tab.
        for (int row = 28; row >= 0; row--) {
            Screens.clickRow(rows, row);
            // Reading the started intent here consumes it, so the later follow call sees only the
            // intent from the row 2 tap.
            Intent next = shadowOf(list).getNextStartedActivity();
            // The screen class is taken from each intent, so rows that open different activities
            // are all built the same way.
            AppCompatActivity screen = Robolectric.buildActivity(Class.forName(
                    next.getComponent().getClassName()).asSubclass(AppCompatActivity.class), next).setup().get();
            assertTrue(((TabLayout) screen.findViewById(R.id.tabs)).getTabCount() > 0);
        }

        // Row 2 opens C.SubdD, a supplement no file gives pages for: one page with its name.
        Screens.clickRow(rows, 2);
        SubdD c = Screens.follow(list, SubdD.class);
        assertEquals(1, ((TabLayout) c.findViewById(R.id.tabs)).getTabCount());
        assertEquals(c.getString(R.string.suplemento3), text(c.getWindow().getDecorView(), R.id.Texto));
    }

    @Test
    public void calorieDialogComputesAndRefusesEmptyOrNonNumericInput() {
        // Row 0 starts no screen and shows a dialog instead, which ShadowDialog returns as the
        // latest one.
        assertNull(Screens.next(clickToolsRow(0)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edad)).setText("30");
        ((EditText) dialog.findViewById(R.id.peso)).setText("80");
        ((EditText) dialog.findViewById(R.id.altura)).setText("180");
        ((Spinner) dialog.findViewById(R.id.actividad)).setSelection(2);
        // Spinner position 2 selects the 1.55 factor, and 1780 times 1.55 is exactly 2759, shown
        // without decimals.
        dialog.findViewById(R.id.calcular).performClick();
        // Man: 10 * 80 + 6.25 * 180 - 5 * 30 + 5 = 1780 kcal at rest, times 1.55 (moderate).
        assertEquals("2759 kcal", text(dialog.getWindow().getDecorView(), R.id.resultado));

        ((EditText) dialog.findViewById(R.id.edad)).setText("");
        ((EditText) dialog.findViewById(R.id.peso)).setText("8o");
        // With an empty age and the weight "8o", the result is cleared to empty instead of keeping
        // 2759, and each field carries its own error.
        dialog.findViewById(R.id.calcular).performClick();
        assertEquals("", text(dialog.getWindow().getDecorView(), R.id.resultado));
        assertEquals(dialog.getContext().getString(R.string.campo_vacio),
                ((EditText) dialog.findViewById(R.id.edad)).getError().toString());
        assertEquals(dialog.getContext().getString(R.string.dato_no_valido),
                ((EditText) dialog.findViewById(R.id.peso)).getError().toString());

        ((Button) dialog.findViewById(R.id.buttonCerrar)).performClick();
        // The close button dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aTipOpensItsDetail() {
        // Row 3 opens the tips list, and its row 0 is tip1.
        TipsActivity tips = Screens.follow(clickToolsRow(3), TipsActivity.class);
        Screens.clickRow((RecyclerView) tips.findViewById(R.id.reciclador), 0);
        DetailActivityTip detail = Screens.follow(tips, DetailActivityTip.class);
        assertEquals(detail.getString(R.string.tip1), text(detail.getWindow().getDecorView(), R.id.titulo));
        assertEquals(detail.getString(R.string.tip1text), text(detail.getWindow().getDecorView(), R.id.descripcion));
    }

    @Test
    public void stopwatchRunsPausesAndResets() {
        // Row 6 opens the cardio stopwatch.
        CardioActivity cardio = Screens.follow(clickToolsRow(6), CardioActivity.class);
        Chronometer crono = (Chronometer) cardio.findViewById(R.id.cronometro);
        cardio.findViewById(R.id.buttonStart).performClick();
        // Robolectric's clock advances as the looper idles, so SystemClock.elapsedRealtime moves
        // by exactly the idled time.
        shadowOf(getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        cardio.findViewById(R.id.buttonPausa).performClick();
        shadowOf(getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // Started again it goes on from 5 s: the paused 3 s do not count.
        cardio.findViewById(R.id.buttonStart).performClick();
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // 5 s of running plus 2 s after resuming leaves the base 7000 ms behind the current time.
        assertEquals(7000, SystemClock.elapsedRealtime() - crono.getBase());
        cardio.findViewById(R.id.buttonReiniciar).performClick();
        // After the reset the base equals the current time, so the elapsed time reads 0.
        assertEquals(0, SystemClock.elapsedRealtime() - crono.getBase());
    }
}
