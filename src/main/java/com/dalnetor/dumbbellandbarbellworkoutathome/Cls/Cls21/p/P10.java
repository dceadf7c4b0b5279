/*
 * Runs a single timed exercise screen: it shows the exercise title and GIF, and counts down 50
 * seconds with a numeric readout and a progress bar, then moves on to M10 and clears the task. The
 * fields isPaused, isCanceled and timeRemaining connect the timer to the pause, continue,
 * navigation and lifecycle handlers. Ticks update the screen only while neither flag is set;
 * otherwise the timer cancels itself, and continue replaces it with a new timer started from
 * timeRemaining. onStop halts a running timer and sets resumeOnStart, so onStart can replay the
 * continue click. Subscription flags in a named preference file decide whether the banner is
 * loaded and whether leaving through the exit dialog shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when moving left to M9, while ejercicioName is the title and is
     * spoken on finish and on moving right.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds; it also sets the scale of the progress bar in both
     * onTick methods.
     */
    private int duration;
    private ProgressBar progressBar;


    /**
     * Set by pause, info, share, close and back; only continue clears it, and the next tick then
     * cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused, it stops ticks and keeps onStop from scheduling
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continue restarts the timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * A separate file from the default preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so a user with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId)
    {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously on the calling thread, unlike apply.
        editor.putBoolean(itemId, value).commit();
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice in both the interstitial and the banner ad request.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = (this.getResources().getString(R.string.z24));
        ejercicioName = (this.getResources().getString(R.string.z25));
        ejercicioDesc = (this.getResources().getString(R.string.Desc_z25));
        ejercicioGif = ("z25.gif");
        // Forwarded unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "5aByLdI89G0";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // Same asset-to-bytes loading as the dialog; on failure the GIF view stays blank and
            // the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored){}

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_21);

        // These final locals are the values the info listener captures and sends as extras to
        // DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing before leaving means the timer cancels itself on its next tick; only the
                // continue button restarts it.
                gifImageView.stopAnimation(); isPaused = true;

                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        final ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation(); isPaused = true;

                // The dialog builds and shows itself in its constructor, so no reference is kept.
                new DialogInfoClases21NoEquip(P10.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: with monthlyId true the banner is hidden whatever
        // the other two flags are, and with monthlyId false the banner loads even if yearlyId is
        // true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final TextView work1 = (TextView) findViewById(R.id.textPausa); work1.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (speech) switches, both read
        // with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal always gives 50.
        String durString = "50";
        duration = Integer.parseInt(durString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite end from where it
        // normally fills.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 50 * 1000 = 50000 fits easily in an int before it is widened to long.
        long millisInFuture = duration * 1000;

        // Ticks every 100 ms; cancel() called inside onTick lets the timer stop itself at the
        // first tick after a pause or cancel.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 49,950 ms shows as 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 500, so 50,000 ms gives 100, 25,000 ms gives
                    // 50 and the end gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved on every running tick so a later continue resumes from within 100 ms
                    // of where the pause occurred.
                    timeRemaining = millisUntilFinished;

                } else {
                    //cancel the countdowntimer if the timer is paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle(getApplicationContext()); }

                // The announcement is queued before the activity changes.
                if (sharedPref.getBoolean("voz", true)) { String ejecut = ejercicioName; ttsManager.initQueue(ejecut);}

                progressBar.setProgress(0);

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // M10 is started first, and then finishAffinity closes this activity and those
                // below it in the task that share its affinity.
                finishAffinity();
            }

        }.start();

        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself; isPaused is set right afterwards on the same thread,
                // before any further tick can run.
                new DialogCerrarRutina (P10.this);
                gifImageView.stopAnimation(); isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing before the chooser opens keeps the countdown from running while the user
                // shares.
                gifImageView.stopAnimation(); isPaused = true;

                String packname = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packname);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) { String continua = (getResources().getString(R.string.sn_weiter)); ttsManager.initQueue(continua);}

                // Both flags are cleared before the new timer starts, so its ticks pass the check
                // in onTick.
                gifImageView.startAnimation(); isPaused = false;
                isCanceled = false;

                // The paused timer is cancelled first, and a new timer continues from the saved
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Pressing continue while the timer is already running also cancels it and
                // restarts from the last saved tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar picks up where
                            // it stopped: 20,000 ms left gives 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            //cancel the countdowntimer if the timer is paused or canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's onFinish, this one follows "pito" and "voz".
                        if (sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) { String ejecut = ejercicioName; ttsManager.initQueue(ejecut);}
                        progressBar.setProgress(0);

                        // Same destination and task clearing as the first timer.
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }

                }.start();
            }
        });

        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag and the GIF change here; the timer stops at its next tick.
                gifImageView.stopAnimation(); isPaused = true;

                if (sharedPref.getBoolean("voz", true)) { String pausa = (getResources().getString(R.string.sn_pause)); ttsManager.initQueue(pausa);}
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops, and this activity is ended with
                // finish rather than finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { String ejecut0 = ejercicio0Name; ttsManager.initQueue(ejecut0);}

                Intent intent = new Intent(P10.this, M9.class); startActivity(intent); overridePendingTransition(0, 0); finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Moving right announces the current exercise name, as onFinish does, and skips
                // the time that remains.
                if (sharedPref.getBoolean("voz", true)) { String ejecut11 = ejercicioName; ttsManager.initQueue(ejecut11);}

                Intent intent = new Intent(P10.this, M10.class); startActivity(intent); overridePendingTransition(0, 0); finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of isLoaded is not used.
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so a fresh ad can load for
        // the next show.
        mInterstitialAd.setAdListener(new AdListener() { @Override public void onAdClosed() { requestNewInterstitial(); } });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {

        // The GIF restarts on every start, even while the timer stays paused.
        super.onStart();gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler: it speaks, clears both flags and starts a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();gifImageView.stopAnimation();
        // Only a running timer is flagged for resumption; a timer the user paused stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is non-null here because onCreate always creates it.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina (P10.this); gifImageView.stopAnimation();isPaused = true;
    }

    private void requestNewInterstitial() { AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build(); mInterstitialAd.loadAd(adRequest); }

    /**
     * The banner listener's callbacks are empty.
     */
    private void setUpBottomBanner() { AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build(); mBottomBanner.loadAd(adRequest); mBottomBanner.setAdListener(new AdListener() { @Override public void onAdLoaded() { } @Override public void onAdClosed() { } });
    }

    @Override
    public void onResume() { super.onResume(); if (mBottomBanner != null) { mBottomBanner.resume(); } }

    @Override
    public void onPause() { super.onPause(); if (mBottomBanner != null) { mBottomBanner.pause(); } }

    @Override
    public void onDestroy() { super.onDestroy(); if (mBottomBanner != null) { mBottomBanner.destroy(); } }

    /**
     * A non-static inner class, so its listeners can call this activity's startActivity,
     * preference helpers and finish, and set isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttoncerrar = (ImageView)  dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button)  dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button)  dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss (); } });

            buttonsalir.setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {

                // Cl21Act is started before the interstitial is shown and before this activity
                // finishes.
                startActivity(new Intent(getApplicationContext(), Cl21Act.class));
                // As in onCreate, only monthlyId matters: the interstitial is shown whenever that
                // flag is false.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }}}
                else { mInterstitialAd.show(); }

                // isCanceled stops any later ticks, and dismissing before finish keeps the
                // dialog's window from staying attached to a finishing activity.
                isCanceled = true; dialog.dismiss(); finish(); }
            });

            // Continue here only closes the dialog; the timer stays paused until the screen's own
            // continue button is pressed.
            buttoncontinuar.setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss (); } });

            dialog.show ();
        }
    }
}
