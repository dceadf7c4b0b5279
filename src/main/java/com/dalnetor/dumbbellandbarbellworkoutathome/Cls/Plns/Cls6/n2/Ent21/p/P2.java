/*
 * Runs one timed exercise step of a workout. It shows the exercise GIF and title, counts down 25
 * seconds on a text label and a progress bar, then whistles, speaks the next exercise and opens
 * M2. The countdown is governed by the isPaused and isCanceled flags, which the buttons set. A
 * running timer cancels itself on its next tick once either flag is true, and timeRemaining keeps
 * the last ticked value so the continue button can start a fresh timer from there. onStop and
 * onStart use resumeOnStart to pause and resume the countdown when the screen is left, and ads
 * appear only while the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.Clase6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.DialogInfoClases6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All screen state lives in fields shared by the anonymous listeners and timers built in onCreate,
 * so every one of them reads and writes the same flags.
 */
public class P2 extends AppCompatActivity {

    /**
     * Name of the preferences file holding the subscription flags; mode 0 in the getters below is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a user with no saved subscription is
     * treated as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the value is stored before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Passed to every ad request built in this class through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Countdown length in seconds; onTick also uses it as the base of the progress divisor.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;

    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while neither flag was set; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart to resume
     * it.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * ejercicio0Name is spoken when going back to M1, and ejercicioName when moving on to M2,
     * whether by the right button or at the end of the countdown.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoEjercicio = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isPaused makes the running timer cancel on its next tick. The dialog
                // never restarts it, so the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno21 dialog = new DialogInfoClases6Nivel2Entreno21(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        // The ejer8 to ejer15 views are hidden on this screen.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Load the exercise GIF from assets
        try {
            byte ejercicioGifInBytes[] = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(ejercicioGifInBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with the red color resource.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies are needed because the anonymous listener below captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Returning from DetailActCls does not resume the countdown. isPaused is already
                // true when onStop runs, so resumeOnStart stays false.
                Intent intentDetailed = new Intent(P2.this, DetailActCls.class);
                intentDetailed.putExtra("titulo", title);
                intentDetailed.putExtra("desc", desc);
                intentDetailed.putExtra("gif", gif);
                intentDetailed.putExtra("video", video);
                startActivity(intentDetailed);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // other two flags hold; when it is false the banner ad is requested.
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

        final TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches; both are
        // read with a default of true, so a missing key counts as on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 25 seconds the timer below gets 25000 ms and a 100 ms tick interval.
        duration = Integer.parseInt("25");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite end as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100){

            public void onTick(long millisUntilFinished) {

                // Once either flag is set, the timer asks to cancel itself on its next tick, about
                // 100 ms later, and timeRemaining keeps the previous tick's value.
                if (isPaused == false) {
                    if (isCanceled == false) {
                        // Integer division truncates, so 24900 ms shows 24.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Percentage of the full duration: with duration 25 the divisor is 250, so
                        // 12500 ms gives 50 and 25000 ms gives 100.
                        int tiempo = (int) (millisUntilFinished / (duration * 10));

                        progressBar.setProgress(tiempo);

                        timeRemaining = millisUntilFinished;

                    } else {
                        cancel();
                    }
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                // Moving forward uses finishAffinity rather than finish. It closes this activity
                // together with the ones below it in the task that share its affinity, so M2
                // starts on a cleared stack.
                Intent siguienteRutina = new Intent(P2.this, M2.class);
                startActivity(siguienteRutina);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown and the GIF while the user decides
                // whether to leave.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the previous timer first keeps two timers from ticking and writing
                // timeRemaining at once when continue is pressed while the countdown is already
                // running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting only timeRemaining.
                // The divisor stays duration*10, so progress carries on where it stopped: 12500 ms
                // left still shows 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100){

                    public void onTick(long millisUntilFinished) {

                        if (isPaused == false) {
                            if (isCanceled == false) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                                int tiempo = (int) (millisUntilFinished / (duration * 10));

                                progressBar.setProgress(tiempo);

                                timeRemaining = millisUntilFinished;

                            } else {
                                cancel();
                            }
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent siguienteRutina = new Intent(P2.this, M2.class);
                        startActivity(siguienteRutina);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer cancels itself on its next tick and
                // timeRemaining is left for the continue button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer on its next tick. isCanceled also
                // keeps onStop from scheduling a resume while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent anteriorRutina = new Intent(P2.this, M1.class);
                startActivity(anteriorRutina);
                overridePendingTransition(0, 0);
                // finish() removes only this screen, unlike the end of the countdown, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The voice announces the upcoming exercise, ejercicioName, before M2 opens, the
                // same as when the countdown ends on its own.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent siguienteRutina = new Intent(P2.this, M2.class);
                startActivity(siguienteRutina);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded here but shown only from the exit button of the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the ad is closed a new one is loaded, so one is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, where resumeOnStart is still false, so then only
        // the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue rebuilds the timer from timeRemaining, clears both flags and
            // speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume. A screen
        // the user paused stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it pauses the countdown and asks through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows an untitled, cancelable dialog in its constructor; callers don't keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // finishAffinity closes this task's stack before the plan screen
                    // Clase6Nivel2Entreno21 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno21.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps onStop from marking the countdown for resume as the screen
                    // closes.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses: the countdown stays paused until the on-screen continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Request interstitial ad
    private void requestNewInterstitial() {
        // Every interstitial request includes the test device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called only when the monthly flag is false. Both listener callbacks are empty, so
        // loading needs no further handling.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // Call the 3 lifecycle methods of AdView
    @Override
    public void onResume() {
        // The banner is resumed, paused and destroyed along with the activity, even when it is
        // hidden and no ad was requested.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
