/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise's animated GIF and
 * title, counts down 50 seconds with a text timer and a progress bar, then moves on to M7. Pausing
 * works through the shared isPaused and isCanceled flags. Handlers set them, the running
 * CountDownTimer cancels itself on its next tick, and timeRemaining is kept for the continue
 * button to build a fresh timer from. onStop and onStart reuse the same pause and continue paths
 * when the screen leaves and returns. Subscription flags in the MyPrfDB preferences decide whether
 * the bottom banner ad is hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.C4N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.DialogInfoClases4Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity
{
    /**
     * ejercicio0Name is spoken when going back to M6, while ejercicioName is shown as the title
     * and spoken when going forward or finishing.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TextView textView;
    /**
     * Set by every interrupting handler but read only by the timers' onTick and by onStop, so
     * setting it stops the countdown only at the next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left (left, right, exit dialog) so a pending tick cancels the
     * timer instead of updating views.
     */
    private boolean isCanceled = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 opens the file privately to the app, and the same file name is used both for reading
     * and for writing subscription flags.
     */
    private SharedPreferences getPreferenceObject()
    { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }

    private SharedPreferences.Editor getPreferenceEditObject()
    { SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit(); }

    public boolean getSubscribeItemValueFromPref(String itemName)
    {
        // A missing key reads as false, so a user counts as unsubscribed until a flag has been
        // saved.
        SharedPreferences pref = getPreferenceObject(); return pref.getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value)
    {
        // commit writes synchronously on the calling thread.
        SharedPreferences.Editor editor = getPreferenceEditObject(); editor.putBoolean(itemName, value); editor.commit();
    }

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Holds the last millisUntilFinished seen by a running tick, and continue builds its new timer
     * from it, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes only a
     * countdown the user had not paused themselves.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        { @Override public void onClick(View v) {

            // Opening the info dialog pauses the countdown and nothing here resumes it, so the
            // user must tap continue afterwards.
            gifImageView.stopAnimation(); isPaused = true;

            DialogInfoClases4Nivel3Entreno5 dialog = new DialogInfoClases4Nivel3Entreno5(P7.this); }});

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try { InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream); gifImageView.setBytes(bytes); gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        // These final local copies let the anonymous click handler below capture the values.
        final String title = ejercicioName, desc = ejercicioDesc, gifName = ejercicioGif, videoId = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {

                gifImageView.stopAnimation(); isPaused = true;

                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", title); intent.putExtra("desc", desc); intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId); startActivity(intent);
        }});

        // Subscribers get no ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags is enough to hide the banner, and an ad is
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { mBottomBanner.setVisibility(View.GONE); } else { setUpBottomBanner(); }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A duration of 50 seconds gives a millisInFuture of 50000, with a tick every 100 ms.
        String tiempo = "50"; duration = Integer.parseInt(tiempo); progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); textView = findViewById(R.id.timer);
        ttsManager = new TTSManager(); ttsManager.init(P7.this); long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100)
        {
            // When either flag is set the timer cancels itself here, so onFinish runs only when
            // the whole time elapses without interruption.
            public void onTick(long millisUntilFinished) { if (!isPaused && !isCanceled) {

                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Remaining time as a percentage of the full duration
                double value = millisUntilFinished / (duration * 10); int progress = ((int) (long) value);
                // With a duration of 50 the divisor is 500, so 25000 ms left gives 50 and 49950 ms
                // gives 99. The division is done on longs, so fractions are dropped before the
                // conversion to double.
                progressBar.setProgress(progress); timeRemaining = millisUntilFinished;} else { cancel(); }}

            public void onFinish()
            {
                // "pito" and "voz" default to true, so the whistle and the spoken exercise name
                // play unless the user has turned them off.
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }

                if (sharedPref.getBoolean("voz", true))
                {
                    String text = ejercicioName; ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class); startActivity(intent);
                // finishAffinity closes this activity and those below it in the task, so pressing
                // back from M7 does not return to this step.
                overridePendingTransition(0, 0); finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // Shows the exit dialog and pauses. The dialog's close and continue buttons only
            // dismiss it, so the countdown stays paused until continue on this screen is tapped.
            @Override public void onClick(View v) {new DialogCerrarRutina(P7.this); gifImageView.stopAnimation(); isPaused = true;}});
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { gifImageView.stopAnimation(); isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND); sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody); startActivity(Intent.createChooser(sendIntent,"Share with"));
            }});
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {

            if (sharedPref.getBoolean("voz", true)) { String textt = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(textt); }
            // Both flags must be cleared before the new timer starts, because its first tick would
            // otherwise see them set and cancel at once.
            gifImageView.startAnimation(); isPaused = false; isCanceled = false; long millisInFuture = timeRemaining;

            // Continue can be tapped while a timer is still running. Cancelling the old one stops
            // two timers from both writing timeRemaining and both launching M7.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(millisInFuture, 100)
            {
                public void onTick(long millisUntilFinished) { if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    double value = millisUntilFinished / (duration * 10); int progress = ((int) (long) value);
                    progressBar.setProgress(progress); timeRemaining = millisUntilFinished;} else { cancel(); }}

                public void onFinish()
                {
                    // Like the first timer's finish, this one follows "pito" and "voz".
                    if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                    if (sharedPref.getBoolean("voz", true)) { String text = ejercicioName; ttsManager.initQueue(text); }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(P7.this, M7.class); startActivity(intent);
                    overridePendingTransition(0, 0); finishAffinity();
                }
            }.start();
        }});
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { gifImageView.stopAnimation(); isPaused = true;

                if (sharedPref.getBoolean("voz", true)) { String texto = getResources().getString(R.string.sn_pause); ttsManager.initQueue(texto); }
            }});
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // isCanceled makes the running timer cancel on its next tick, so it cannot launch M7
            // after this screen is gone.
            @Override public void onClick(View v) { isPaused = true; isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { String text = ejercicio0Name; ttsManager.initQueue(text); }

                // Goes back to the previous step, M6, after announcing ejercicio0Name. finish
                // closes only this activity, unlike onFinish.
                Intent intent = new Intent(P7.this, M6.class); startActivity(intent);
                overridePendingTransition(0, 0); finish();
            }});
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { isPaused = true; isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { String text = ejercicioName; ttsManager.initQueue(text); }

                // Skips forward to the same target as onFinish without waiting for the countdown.
                Intent intent = new Intent(P7.this, M7.class); startActivity(intent);
                overridePendingTransition(0, 0); finish();
            }});
    }

    @Override protected void onStart() { super.onStart(); gifImageView.startAnimation();
        // Resumes through the continue button's own handler, so it behaves exactly like a user
        // tap, including the spoken prompt when "voz" is on.
        if (resumeOnStart) { resumeOnStart = false; findViewById(R.id.continuar).performClick(); } }

    @Override protected void onStop() { super.onStop(); gifImageView.stopAnimation();
        // Only a countdown that was actually running is flagged for resume, so one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) { resumeOnStart = true; isPaused = true; countDownTimer.cancel(); } }

    /**
     * super is not called, so back never leaves directly. It pauses the countdown and asks for
     * confirmation through the exit dialog.
     */
    @Override public void onBackPressed() { new DialogCerrarRutina(P7.this); gifImageView.stopAnimation(); isPaused = true; }

    /**
     * The constructor builds and shows the exit confirmation dialog, and the caller does not keep
     * the instance.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context); dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); }});
            // Exiting the routine opens C4N3E5 instead of stepping back to M6, and isCanceled
            // keeps any pending tick from updating views.
            buttonSalir.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { isCanceled = true; finish();
                startActivity(new Intent(getApplicationContext(), C4N3E5.class)); } });
            buttonContinuar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); }});

            dialog.show();
        }
    }

    private AdView mBottomBanner;
    private void setUpBottomBanner()
    {
        // The request is tagged with DEVICE_ID as a test device, and the listener's callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {} @Override public void onAdClosed() {}});
    }

    /**
     * mBottomBanner is assigned in onCreate even for subscribers, so the resume, pause and destroy
     * calls also reach a hidden banner.
     */
    @Override public void onResume() { super.onResume(); if (mBottomBanner != null) { mBottomBanner.resume(); } }

    @Override public void onPause() { super.onPause(); if (mBottomBanner != null) { mBottomBanner.pause(); } }

    @Override public void onDestroy() { super.onDestroy(); if (mBottomBanner != null) { mBottomBanner.destroy(); } }
}
