/*
 * Runs one timed step of a workout routine: it shows an exercise GIF from assets and counts down
 * 40 seconds with digits and a progress bar. When the countdown ends it plays a whistle, speaks
 * ejercicioName and moves on to M8. Pause, info, share, close and back all set isPaused, and the
 * running CountDownTimer then cancels itself on its next tick, while timeRemaining keeps the last
 * time left. The continuar button builds a fresh timer from timeRemaining. isCanceled marks a step
 * that is left for good, and resumeOnStart lets onStop and onStart pause and resume a countdown
 * that is still running.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.DialogInfoClases6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Bottom banner view; it loads an ad only when the stored monthly subscription flag is false,
     * otherwise it is hidden.
     */
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every AdRequest built in this class, for both the banner and
     * the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; both the initial and resumed timers scale progress by it, so it
     * must stay above zero.
     */
    private int duration;
    TextView textView;
    private ImageView ejer8;
    private ImageView ejer9;
    private ImageView ejer10;
    private ImageView ejer11;
    private ImageView ejer12;
    private ImageView ejer13;
    private ImageView ejer14;
    private ImageView ejer15;

    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate before any timer starts, because onFinish and the
     * buttons queue speech through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Read on every tick; while true, the current timer cancels itself instead of updating the UI.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the step through left, right or salir; like isPaused it stops any
     * running timer, and onStop will not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar starts its replacement timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only if the countdown was running, so onStart resumes it; a countdown the user
     * paused stays paused.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicio0Name;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; getPreferenceObject and getPreferenceEditObject both open
     * the same "MyPrfDB" file, so the subscription flags saved here are the ones read back.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a user with no stored flag counts as not
     * subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(pref_name, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String subscriptionId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscriptionId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info dialog opens; nothing
                // here resumes it, so the user must press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno20(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z53);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE); ejer12.setVisibility(View.GONE); ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE); ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF bytes come from the assets folder; an IOException is swallowed, which leaves the
        // view without frames while the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex)  {}

        ejer8 = findViewById(R.id.ejer8);
        // ejer8 is tinted red as the marker for this step, and ejer11 to ejer15 were hidden above.
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them for the DetailActCls
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch: if it is true the banner is hidden whatever
        // the nested checks find, and if it is false the banner loads, even when the biyearly or
        // yearly flag is true.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Set up bottom banner
            setUpBottomBanner();
        }

        TextView textPreparate = findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at "40", so duration is 40 and the timer below runs for 40 * 1000 = 40000 ms.
        String string_value = "40";
        duration = Integer.parseInt(string_value);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long milliseconds = duration * 1000;
        // Ticks every 100 ms. The digits show whole seconds rounded down, so 39999 ms shows 39.
        // Progress is millis / (40 * 10), so 40000 ms gives 100 and 20000 ms gives 50, which fits
        // a 0 to 100 bar.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if the activity is paused or canceled
                    this.cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task once M8 is
                // started, so back from M8 does not return here. The zero transition removes the
                // animation between steps.
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the close dialog pauses the countdown; choosing continuar in the dialog
                // only dismisses it, so the user then presses the main continuar button.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Resuming restarts both the GIF and the countdown; clearing both flags first lets
                // the new timer's ticks update the UI.
                gifImageView.startAnimation();
                isPaused = false;

                isCanceled = false;

                // The earlier timer is cancelled below, so a second timer cannot count down next to
                // it.
                long milliseconds = timeRemaining;

                // Cancels the old timer before replacing it. For example, with 12300 ms left, the
                // new timer shows 12 and sets progress to 12300 / 400 = 30.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if the activity is paused or canceled
                            this.cancel();
                        }
                    }

                    // Same ending as the first timer: whistle and voice depend on the "pito" and
                    // "voz" preferences, which default to true.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing only sets the flag, and the running timer stops itself on its next tick,
                // within 100 ms; the spoken cue depends on the "voz" preference.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself on its next tick, even
                // though this activity is finishing, so it cannot reach onFinish and open M8.
                isPaused = true;
                isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)){
                        String text = ejercicio0Name;
                        ttsManager.initQueue(text);
                    }
                    // Goes back to M7 and speaks ejercicio0Name. Unlike onFinish it uses finish(),
                    // so only this activity is closed.
                    Intent intent = new Intent(P8.this, M7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips ahead to M8 at once, with the same flags and finish() as the left button.
                isPaused = true;
                isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)){
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    Intent intent = new Intent(P8.this, M8.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        // Prepare the Interstitial Ad Before we use it
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Interstitial Ad Unit
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Unlike other calls here, this one returns a result that is not used, so it has no effect
        // on the loading that follows.
        mInterstitialAd.isLoaded();

        // Reloads after each close, so a new ad is requested for the next time salir shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * The GIF runs only while the activity is visible. A running countdown pauses in onStop and
     * resumes in onStart; one the user paused stays paused.
     */
    protected void onStart(){super.onStart(); gifImageView.startAnimation();
        // Cleared before the simulated click so that a later onStart does not resume a second
        // time; performClick runs the same code as continuar, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop(){super.onStop();
        // Only a countdown that is still running is marked for resume, and it is cancelled now
        // rather than on its next tick, so it cannot end while the activity is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();}

    @Override
    public void onBackPressed() {
        // Back does not leave right away; it opens the same close dialog as buttonClose and pauses
        // the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a custom dialog as soon as it is constructed; the object is never kept,
     * only its listeners act.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving clears the task with finishAffinity and starts Clase6Nivel3Entreno20; if the
            // stored monthly flag is false, the interstitial is also shown.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        // Show the interstitial to non-subscribers when leaving the routine.
                        mInterstitialAd.show();
                    }
                    // Marks the step as left, so the paused timer does not start again.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the ad that salir in the close dialog will show; it is called once in onCreate and
     * again after each close.
     */
    private void requestNewInterstitial() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate, when the stored monthly flag is false; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner, as the ads library expects. The null check
     * lets these methods run even if the banner view was not found.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed. */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
