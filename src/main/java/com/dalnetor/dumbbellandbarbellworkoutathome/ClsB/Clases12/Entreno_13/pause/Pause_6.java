/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title, its
 * animated GIF and a shrinking progress bar, and when time runs out it whistles, announces the
 * exercise by text-to-speech and opens MainActivity6. Only one CountDownTimer is kept in the
 * countdownTimer field; its tick handler and the buttons share the isPaused, isCanceled and
 * timeRemaining fields. Pausing only raises a flag, and the running timer cancels itself on its
 * next tick; the play button then builds a fresh timer from the last recorded timeRemaining.
 * onStop and onStart use resumeOnStart to freeze a running countdown while the screen is hidden
 * and restart it by clicking the play button in code, and ads load only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {


    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    // AdMob test device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags; the helper methods
     * below spell the same name out as a literal, so changing this constant alone does not change
     * which file they read.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Created and initialised in onCreate before any timer or button can speak through it.
     */
    private TTSManager ttsManager = null;

    private TextView textView;
    /**
     * Countdown length in seconds, set to 60 in onCreate; it is also the scale factor in the
     * progress formula, so it must match the length the timer was started with.
     */
    private int duration;
    /**
     * Raised by every control that freezes or leaves the screen; a tick that finds it true cancels
     * its own timer.
     */
    private boolean isPaused = false;
    /**
     * Raised only when this screen is being left for another activity; unlike isPaused alone, it
     * also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the play button restarts
     * from this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when it interrupts a running countdown and consumed once by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;

     String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file is a separate store from the default preferences
     * read for the whistle and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    // Get Boolean Value from SharedPreferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a subscription counts as absent until it has been saved
        // as true.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Save Boolean Value into a SharedPreferences
    @SuppressLint("CommitPrefEdits")
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the back button and the
        // end-of-countdown announcement speak the same title.
        ejercicio0Name  = getResources().getString(R.string.barra_m1_7);
        ejercicioName  = getResources().getString(R.string.barra_m1_7);
        ejercicioDesc  = getResources().getString(R.string.Desc_barra_m1_7);
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo = "ECw9noQZVXE";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // GifImageView takes the GIF as a byte array, so the whole asset is read into memory;
            // the animation starts only if reading succeeded.
            inputStream = getAssets().open(ejercicioGif);
            byte[] imgBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imgBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the GIF stays empty if the asset can't be read
        }


        ImageView entreno = findViewById(R.id.ejer6);
        entreno.setImageResource(R.drawable.ic_ejercicios);
        entreno.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);



        // Final copies let the anonymous click listener capture these values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        assert info != null;
        info.setOnClickListener(new View.OnClickListener() {

            // Opening the detail screen pauses the countdown; because isPaused is already set when
            // onStop runs, no automatic resume is armed and the timer stays frozen on return until
            // play is pressed.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again; when it is false, setUpBottomBanner loads
        // an ad whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            assert mBottomBanner != null;
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                assert mBottomBanner != null;
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    assert mBottomBanner != null;
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String prepareTime = "60";
        // The rest length is fixed: parsing "60" gives duration 60, and the millisInFuture below
        // becomes 60000.
        int prepTime = Integer.parseInt(prepareTime);
        duration = prepTime;

        progressBar = findViewById(R.id.progressBar);
        assert progressBar != null;
        // Rotating the bar by 180 degrees mirrors it, so it drains from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        final TextView tvTimeRemaining = findViewById(R.id.timer);
        textView = tvTimeRemaining;

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = (long) duration * 1000;


        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_6.this);


            }
        });


        // Ticks every 100 ms; this first timer and the one built by the play button share the same
        // tick and finish logic.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {


            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly; the first tick after either flag goes
                // true cancels it, which leaves timeRemaining at the last tick that ran unpaused.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59999 ms shows 59 and the last partial second
                    // shows 0.
                    String date = String.valueOf(millisUntilFinished / 1000);
                    tvTimeRemaining.setText(date);
                    // Dividing by duration * 10, here 600, maps the remaining time onto 0 to 100:
                    // 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }


            }


            public void onFinish() {
                boolean pito;
                // Both the whistle and the spoken exercise name follow switches in the default
                // preferences, "pito" and "voz", and each is on when the key is unset.
                pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz;
                voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String exer = ejercicioName;

                    ttsManager.initQueue(exer);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // Zero arguments suppress the transition animation, so the next exercise appears
                // without a visible switch.
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity together with the activities below it in
                // the task that share its affinity, not just this screen.
                finishAffinity();

            }
        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        assert cerrar != null;
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Opening the close dialog pauses the countdown; both of its dismissing choices
                // leave it paused until play is pressed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        assert share != null;
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView play = findViewById(R.id.continuar);
        assert play != null;
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resumes from timeRemaining and is also clicked in code by onStart; pressing it
                // while the countdown already runs restarts it from the value recorded at the last
                // tick.
                boolean voz;
                voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String exer = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(exer);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;

                // The old timer is cancelled first so that only one timer writes the shared fields
                // and the progress bar at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The first timer was started with 60000 ms, and duration is unchanged, so the
                // same 600 divisor still maps this shorter span onto the bar correctly, e.g. 24000
                // ms left shows 40.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {


                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            String date = String.valueOf(millisUntilFinished / 1000);
                            tvTimeRemaining.setText(date);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }


                    }


                    public void onFinish() {
                        boolean pito;
                        pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean voz;
                        voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String exer = ejercicioName;
                            ttsManager.initQueue(exer);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
                }
        });


        ImageView pausa = findViewById(R.id.pausa);
        assert pausa != null;
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Pause only raises the flag; the tick handler stops the timer within one 100 ms
                // interval, and the spoken cue follows the "voz" switch.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz;
                voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String exer = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(exer);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        assert left != null;
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // isCanceled makes the next tick cancel the timer and keeps onStop from arming a
                // resume while this screen closes.
                isPaused = true;
                isCanceled = true;

                boolean voz;
                voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String exer = ejercicio0Name;

                    ttsManager.initQueue(exer);
                }


                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike finishAffinity on the countdown's end.
                finish();
            }
        });

        ImageView forward = findViewById(R.id.right);
        assert forward != null;
        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // Skipping ahead goes to the same screen the countdown would reach, but without
                // the whistle.
                isPaused = true;
                isCanceled = true;

                boolean voz;
                voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String exer = ejercicioName;

                    ttsManager.initQueue(exer);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(Pause_6.this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close requests a new ad so one can be ready for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Initiate a generic request to load it with an ad
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen; onStart precedes onResume, so the programmatic play
        // click happens while the activity is still starting.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is frozen and marked for resume; one the user
        // had paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of on a later tick; timeRemaining keeps the value from the
            // last tick for the resume.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown the same way
        // the close button does.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as an AdMob test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Its constructor builds and shows the dialog immediately, so callers only create an instance
     * and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means tapping outside or pressing back dismisses it, which acts like the
            // close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving goes to Clase12ActivityEntreno13; the interstitial is shown only
                    // when the monthly flag is false, and the nested empty checks do nothing.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno13.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
// display interstitial
                        mInterstitialAd.show();
                    }

                    // Set before finish so the onStop that follows does not arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continuing only dismisses the dialog; the countdown stays paused until the play
            // button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    /**
     * Loads the bottom banner only when the monthly flag is false; its listener callbacks are
     * empty, so loading and closing trigger nothing here.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest2);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner, which AdView relies on to pause and
        // resume its ad; the null check covers a layout without the banner.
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
        // Destroys the banner with the activity so it releases its ad.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
