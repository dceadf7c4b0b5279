/*
 * Runs a 60-second countdown screen shown before the barra_m2_2 exercise, with a looping GIF, a
 * progress bar and a remaining-time label. When it finishes, it plays a whistle and speaks the
 * exercise name if the "pito" and "voz" preferences allow, then moves on to MainActivity10.
 * Pausing works through the shared flags isPaused and isCanceled: click handlers and onStop set
 * them, and the running timer cancels itself on its next tick. Resuming through the continuar
 * button starts a fresh timer from timeRemaining. onStop and onStart pair up through
 * resumeOnStart, so a timer that was running when the screen was hidden restarts when the screen
 * returns. Subscription flags stored in the MyPrfDB preference file decide whether the banner
 * loads and whether the interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The left and right buttons move to MainActivity9 or MainActivity10. Closing through the dialog
 * starts Clase10ActivityEntreno10.
 */
public class Pause_10 extends AppCompatActivity {

    /**
     * Remaining-time label. Each active tick writes the whole seconds left into it.
     */
    private TextView textView;
    /**
     * Progress bar driven from the remaining milliseconds. It runs from 100 down toward 0 over the
     * countdown.
     */
    private ProgressBar progressBar;
    /**
     * Default preference store, read for the "pito" (whistle) and "voz" (speech) switches, both of
     * which count as on when unset. This is a separate store from the MyPrfDB file used for
     * subscriptions.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets both the timer start value and the divisor in the
     * progress formula.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action. A running timer notices it at its next tick and cancels
     * itself, so this flag is how any handler stops the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen. The onStop check reads it together with isPaused, and the tick
     * handlers test it as well.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by an active tick. Continuar uses it as the start value
     * for the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the timer was still running. onStart consumes it once to resume
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * The ejercicio* strings are filled in onCreate. The screen title, the speech after finishing
     * and the detail screen extras all read from them.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    private GifImageView gifImageView;

    //Ads
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /** Pref Name is the Filename of your Preference that will be stored*/
    public static final String PREF_FILE = "MyPrfDB";

    /**getPreferenceObject**/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the MyPrfDB file as private to the app. Subscription flags are kept here,
        // apart from the default preferences.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /** getPreferenceEditObject
     * to save our preferences, we need an Editor object
     * to make changes
     * open the preference file and then use the edit()
     * function on it*/
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**This function will return a boolean value for the keyName that
     * has been passed to it*/
    public boolean getSubscribeItemValueFromPref(String keyName) {
        // A key that has never been saved reads as false, so a user without stored subscription
        // flags is treated as a non-subscriber.
        return getPreferenceObject().getBoolean(keyName, false);
    }

    /** This function accepts a keyname and boolean value to be saved in shared pref.
     * We simply call getPreferenceEditObject and put the value*/
    public void saveSubscribeItemValueToPref(String keyName, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(keyName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked before the content is set, which keeps the layout portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when going back with the left button. ejercicioName is spoken
        // when finishing or going forward.
        ejercicio0Name = this.getResources().getString(R.string.man_m2_3);
        ejercicioName = this.getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m2_2);
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF is loaded the same way as in the info dialog. A failed asset read leaves the
        // view empty, and the countdown still runs.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_09);

        // These final locals take the field values at this point so the info listener below can
        // pass them as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opening the detail screen pauses the countdown first. The timer does not restart on its
        // own after returning, because onStop sees isPaused already set and leaves resumeOnStart
        // false.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //Stop timer
                isPaused = true;

                Intent detail = new Intent(Pause_10.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Subscribers get no banner; everyone else gets it loaded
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_10.this);

        // Parsing the literal gives 60, so time below is 60 × 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it upside down, so the falling progress value empties
        // from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The TTS manager is set up once here and shared by every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long time = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Stop timer
                isPaused = true;

                // The info dialog pauses the timer and stops the GIF. Closing the dialog does not
                // resume either; the user has to press continuar.
                DialogInfoClase9Entreno6 infoClases = new DialogInfoClase9Entreno6(Pause_10.this);
            }
        });

        // The timer gets the 60000 ms total and 100 as its interval. A tick stops the countdown
        // only by cancelling when a flag is set, so the label and progress freeze at their last
        // values.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 600, so 60000 ms gives 100, 30000 gives 50,
                    // and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // The value is recorded only on active ticks, so after a pause it holds the
                    // last shown time for the next continuar.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the key has never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // The next activity starts before finishAffinity closes this activity and the ones
                // below it in the same task, so going back does not return here.
                Intent siguiente = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing and the back key both open the confirm dialog and pause. Choosing to
                // continue in that dialog only dismisses it, so the countdown stays paused until
                // continuar is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();
                //Stop timer
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //Stop timer
                isPaused = true;

                // The plain-text share sends a fixed store link. The timer is paused first because
                // the chooser covers this screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar
        ImageView continuar = findViewById(R.id.continuar);
        // The resume path replaces the timer instead of restarting the old one. onStart also
        // triggers it through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //Gif Action
                gifImageView.startAnimation();

                // Both flags have to be cleared before the new timer starts; otherwise its first
                // tick would cancel it right away.
                isPaused = false;
                isCanceled = false;

                //Start timer
                long realtimeRemaining = timeRemaining;
                // Cancelling any previous timer keeps two timers from writing the label and
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement duplicates the original tick and finish logic, but starts from
                // timeRemaining. If no tick has run yet, that start value is 0.
                countDownTimer = new CountDownTimer(realtimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent siguiente = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing leaves timeRemaining as it is, so a later continuar resumes from the last shown
        // second.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //Stop timer
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick. onStop then
                // skips setting resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Going back uses finish rather than finishAffinity, so only this screen is
                // removed.
                Intent anterior = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //right
        ImageView right = findViewById(R.id.right);
        // Skipping forward leads to the same MainActivity10 as a finished countdown. Unlike that
        // path, it finishes only this activity and gives no whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent siguiente = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Intersticial Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded once here. After each one is closed, its listener requests
        // another, so a fresh ad can be ready for the next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        gifImageView.startAnimation();
        // The flag is cleared before the click so a single hide/show cycle resumes only once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume. A countdown the user had already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The GIF stops on every stop and is restarted unconditionally in onStart.
        gifImageView.stopAnimation();
    }

    /**
     * Being an inner class lets it reach the activity's flags, the interstitial and finish
     * directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The exit path starts the class screen, shows the interstitial to
                    // non-subscribers, marks the countdown as canceled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));

                    //Only non-subscribers see the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // As with the banner, only monthlyId decides. The nested lookups show
                        // nothing, and their results go unused.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // When show is called, the ad is shown only if it has finished loading.
                        mInterstitialAd.show();
                    }

                    //Stop timer
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog. The timer was paused by whoever opened it and
            // stays paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The back key does not leave directly. It opens the same confirm dialog as the close button
     * and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);

        gifImageView.stopAnimation();
        //Stop timer
        isPaused = true;
    }

    /**
     * Each request carries the DEVICE_ID test device. onCreate and the close listener of the
     * interstitial both call this.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Method to load google ad
     */
    private void setUpBottomBanner() {
        // The banner listener callbacks are empty, so loading failures have no effect on the
        // screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The banner's resume, pause and destroy follow the activity lifecycle. The null checks guard
     * each call.
     */
    @Override
    public void onResume() {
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
