/*
 * Runs one timed step of a workout class: a 40-second countdown shown as whole seconds and a
 * progress bar, with the exercise GIF from assets looping beside it. When the countdown ends, a
 * whistle and the spoken exercise name play if enabled, and the flow moves to M8. Pausing works
 * through the shared isPaused and isCanceled flags: the next tick that sees either flag cancels
 * the running timer. The resume button then builds a new timer from timeRemaining, the value the
 * last live tick stored. onStop and onStart reuse this path to halt and restart the countdown
 * while the screen is hidden. The bottom banner loads, and the interstitial is shown on exit, only
 * when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {
    /**
     * Set once in onCreate; ejercicioName is spoken when moving on to M8, while ejercicio0Name is
     * spoken only when stepping back to M7.
     */
    String ejercicioName,ejercicioDesc,ejercicio0Name,ejercicioVideo,ejercicioGif;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags come from this named file, opened with mode 0, while the sound settings
     * "pito" and "voz" live in the default preferences held by sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it also serves as the divisor that turns milliseconds
     * into progress.
     */
    private int duration;

    /**
     * Set by every control that interrupts the exercise and checked on each tick; only the resume
     * button clears it.
     */
    private boolean isPaused = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; the resume
     * button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Set when leaving for M7 or M8 or exiting the routine, so any tick still pending stops the
     * timer.
     */
    private boolean isCanceled = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

//Set Screen Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

//Layout
        setContentView(R.layout.activity_clase_ejercicio);

//DialogInfo
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop Gif
                gifImageView.stopAnimation();
                // The countdown stops on its next tick; closing the info dialog does not resume
                // it, so the user must press the resume button.
                isPaused = true;
//Dialog Info
                new DialogInfoClases6Nivel2Entreno18(P8.this);
            }
        });

//Ejercicio
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
//Ejercicio Name
        final TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);
//gifImageView
        gifImageView = findViewById(R.id.gifImageView);
        try {
            //Get Bytes of Gif
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
//Clase Ejercicio
        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
//Imagen Clases
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
//Name Final
        final String titulo = ejercicioName;
        // These final copies are what the detail listener passes on as extras, under the keys
        // titulo, desc, gif and video.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

//DetailInfo
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop Gif
                gifImageView.stopAnimation();
                isPaused = true;
//Screen Clases
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

/*With subscribe version , Ad view will not show*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner loads.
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
// Text
        TextView setTime = (TextView) findViewById(R.id.textPausa);
        setTime.setText(R.string.preparate);
// Prefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
// Duration
        Integer times = Integer.parseInt("40");
        // The countdown length is fixed at 40 seconds.
        duration = times;
// ProgressBar Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains toward the opposite side from its
        // normal fill direction.
        progressBar.setRotation(180);
// Timer
        textView = (TextView) findViewById(R.id.timer);
// TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
// Tiempo en milisegundos
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    //Timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 400, so 40,000 ms gives 100, 20,000 ms gives
                    // 50 and anything under 400 ms gives 0: the share of time left, scaled to 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause takes effect at most one 100 ms tick later. timeRemaining keeps the
                    // value from the tick before, so time that passes in between is counted again
                    // on resume.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
// Screen Clases
                Intent nextScreen = new Intent(P8.this, M8.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so M8
                // starts without them; the previous and next buttons only finish this screen.
                finishAffinity();
            }
        }.start();

//CloseAct
        ImageView back = (ImageView) findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the resume button is pressed.
                new DialogCerrarRutina(P8.this);
                //Stop Gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

//Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop Gif
                gifImageView.stopAnimation();
                isPaused = true;
//Dialog sharing Application
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

//Continuar = Resume
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume phrase is spoken on every resume, including the automatic one that
                // onStart triggers.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                //Start Gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
//Resume Timer
                long timeLeftInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the tick and finish logic of the first one but starts from
                // the stored remaining time, so the bar and seconds continue from where they
                // stopped.
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //Timer
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
// Screen Clases
                        Intent nextScreen = new Intent(P8.this, M8.class);
                        startActivity(nextScreen);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

//Pause Timer
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop Gif
                gifImageView.stopAnimation();
                // Only pauses; the countdown resumes through the resume button, which rebuilds the
                // timer.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

//Previous Exercise
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so a tick that arrives after this screen is left cancels the
                // timer instead of updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Stepping back announces ejercicio0Name, while moving forward below announces
                    // the current ejercicioName.
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
// Screen Clases
                Intent nextScreen = new Intent(P8.this, M7.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//Next Exercise
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
// Screen Clases
                Intent nextScreen = new Intent(P8.this, M8.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources; the listener reloads an ad after each one is
        // closed, so a later show has a fresh ad.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // An interstitial is requested whatever the subscription state; only showing it is gated,
        // in the exit dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
//Start Gif
        gifImageView.startAnimation();
        // performClick runs the resume listener, which rebuilds the timer from timeRemaining and
        // speaks the resume phrase if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the countdown was live, so a countdown the user already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
//Stop Gif
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
//Dialog Cerrar Entreno
        new DialogCerrarRutina(this);
//Stop gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Requests are built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's own resume, pause and destroy are forwarded from the activity lifecycle.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

//DialogCloseActRutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent background; setCancelable(true)
         * lets back or an outside tap dismiss it like the close and continue buttons.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
//CerrarDialog
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
//SalirRutina
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
//ContinuarEjercicio
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exiting closes this activity and those below it in the task, then opens the class
            // plan screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//Finish Affinity
                    finishAffinity();
//Screen Plan
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
//Interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly subscription flag is
                        // false.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so any tick still queued stops the timer rather
                    // than advancing to M8.
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
