/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF loaded
 * from assets and a 35-second countdown with a progress bar, then moves on to P14 when the
 * countdown ends. The pause, continue, previous, next, info, share and close listeners all share
 * the flags isPaused and isCanceled, which the timer's tick callback checks so that it cancels
 * itself. They also share timeRemaining, from which continuar builds a fresh timer. onStop and
 * onStart pause and resume a countdown that was running. Spoken cues and a whistle depend on the
 * "voz" and "pito" keys in the default preferences, while subscription flags in a separate
 * preferences file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Created in onCreate and reloaded after every close, so an ad can be ready when buttonSalir
     * shows it to a user without the monthly flag.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Preferences file holding the subscription booleans, kept apart from the default preferences
     * that store the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Filled in onCreate; ejercicioNext is the name announced when leaving toward P14, and
     * ejercicioName is the name announced when going back to P13.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TTSManager ttsManager = null;

    private TextView textView;
    /**
     * Countdown length in seconds; it sets the starting milliseconds and also the divisor for the
     * progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, share, close and back; the timer's onTick cancels the timer on its next
     * tick while this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through left, right or the exit dialog; it stops ticks and keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it through
     * continuar.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private GifImageView mGifImageView;


    /*Subs
    Subscription
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription file is private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }


    public boolean getSubscribeItemValueFromPref(String subscribeItemKey) {
        return getPreferenceObject().getBoolean(subscribeItemKey, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItemKey, boolean value) {
        // commit() writes synchronously before returning, so a later read through
        // getPreferenceObject sees the new value.
        getPreferenceEditObject().putBoolean(subscribeItemKey, value).commit();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //InfoClases
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and flags a pause, so the running timer
                // cancels itself on its next tick; the user resumes with continuar.
                mGifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases7Nivel1 infoD = new DialogInfoClases7Nivel1(M13.this);
            }
        });
        //FIN Info Clases

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z75);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        String URL_GIF = ejercicioGif;

        mGifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before being handed to the view; if
        // opening it throws, the view is left without a GIF and setup continues.
        try {
            InputStream inputStream = getAssets().open(URL_GIF);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            mGifImageView.setBytes(bytes);
            mGifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies give the anonymous info listener fixed values taken at creation time.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGifImageView.stopAnimation();
                isPaused = true;
                // The four extras carry the exercise data to DetailActCls under the keys "titulo",
                // "desc", "gif" and "video".
                Intent intent =(new Intent(M13.this, DetailActCls.class));
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden (the inner checks
        // only hide it again); otherwise a banner ad request is loaded.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the remaining time saved by the last unpaused tick, rather than
                // from the full duration.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled first so two timers never update the same text and
                // progress views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The result is progress in hundredths of the full duration, since
                            // duration*10 equals duration*1000/100. With 35 s the divisor is 350,
                            // so 35000 ms gives 100 and 17500 ms gives 50; the bar falls toward 0.
                            int a = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(a);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when "voz" has never been stored.
                boolean isSound = sharedPref.getBoolean("voz", true);
                if (isSound) {
                    // Audio is enabled
                    String strText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strText);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGifImageView.stopAnimation();
                boolean isSound = sharedPref.getBoolean("voz", true);
                if (isSound) {
                    // Audio is enabled
                    String strText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strText);
                }
                // The flag only takes effect when the running timer sees it in onTick and cancels
                // itself.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating so any pending tick cancels the timer
                // instead of updating views of a finishing screen.
                isPaused = true;
                isCanceled= true;

                boolean isSound = sharedPref.getBoolean("voz", true);
                if (isSound) {
                    // Audio is enabled
                    String strText = getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;
                    ttsManager.initQueue(strText + str2);
                }

                Intent i = new Intent(M13.this, P13.class);
                startActivity(i);
                // Zero animation ids switch screens without a transition; finish() keeps this step
                // out of the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same teardown as left, but the announcement uses the next exercise's name and
                // the target is P14, the same screen reached when the countdown finishes.
                isPaused = true;
                isCanceled= true;

                boolean isSound = sharedPref.getBoolean("voz", true);
                if (isSound) {
                    // Audio is enabled
                    String strText = getResources().getString(R.string.pausa);
                    String str2 = ejercicioNext;
                    ttsManager.initQueue(strText + str2);
                }

                Intent i = new Intent(M13.this, P14.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Cerrar Rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it immediately; the timer is paused so the
                // countdown stops while the user decides.
                DialogCerrarRutina cerrarR = new DialogCerrarRutina(M13.this);
                mGifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //FIN Cerrar Rutina

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the app that
                // shares the store link.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //FIN Compartir

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // drops toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered, but still inside onCreate, so it exists
        // before any click or tick can speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms, with a tick every 100 ms.
        int millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int a = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(a);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each close triggers a new load, so the next show has a fresh ad.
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
        // Restarts the GIF on every start, even while isPaused is true; a countdown paused by
        // onStop resumes, one the user paused stays stopped until continuar.
        mGifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one the user paused or
        // one cancelled by navigation stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        mGifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina cerrarR = new DialogCerrarRutina(M13.this);
        mGifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish: it empties the bar, plays the whistle and the voice
     * cue if enabled, then advances to P14 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle has its own setting, "pito", separate from the voice setting, and also
        // defaults to on.
        boolean isSound = sharedPref.getBoolean("pito", true);
        if (isSound) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean isStimme = sharedPref.getBoolean("voz", true);
        if (isStimme) {
            // Audio is enabled
            String strText = getResources().getString(R.string.pausa);
            String str2 = ejercicioNext;
            ttsManager.initQueue(strText + str2);
        }

        Intent i = new Intent(M13.this, P14.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds and shows a confirmation dialog from its constructor, so callers only need to
     * instantiate it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon; this screen
            // stays paused until continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity() finishes this activity and those below it in the task
                    // before C7ActN1 is started as the new screen.
                    finishAffinity();
                    Intent salir = new Intent(getApplicationContext(), C7ActN1.class);
                    startActivity(salir);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks have no effect on the result.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so a pending tick stops the timer and
                    // onStop does not schedule a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Loads one banner request; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy events so it can start,
        // halt and release its work with the screen.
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


    /**
     * Shared by onCreate and onAdClosed, so the interstitial is loaded once at start and again
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
