/*
 * Runs a 70-second rest countdown before the next exercise of a giant-set workout and shows that
 * exercise's title, looping GIF and info shortcuts. One CountDownTimer at a time drives the digits
 * and progress bar. Every pause path only sets the shared isPaused or isCanceled flags, and the
 * running timer cancels itself on its next tick after seeing them. The continue button rebuilds a
 * timer from the last recorded timeRemaining, and onStop and onStart reuse that path to survive
 * the activity going to the background. When the count ends, or on a skip, control passes to the
 * next or previous exercise activity, with an optional whistle and spoken exercise name.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Banner shown only to users without the monthly subscription flag; its pause, resume and
     * destroy calls are tied to the activity lifecycle at the end of the class.
     */
    private AdView mBottomBanner;
    /**
     * Interstitial shown when leaving the routine through the exit dialog; it is reloaded after
     * each close so a fresh ad is ready.
     */
    private InterstitialAd mInterstitialAd;
    // Global constants
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the count; the active timer reads it on each tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen for good; like isPaused, it makes the next tick cancel
     * the timer, and it stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue restarts the count
     * from this value, so it holds the frozen position during a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running count, so onStart knows to resume it; a count
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Private preferences file that holds subscription flags as booleans keyed by the SubsActivity
     * ids; this is a separate store from the default preferences that hold the sound and voice
     * switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Get Ejercicios
        ejercicio0Name = getResources().getString(R.string.man_m3_22);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        TextView titulo = ((TextView) findViewById(R.id.titulo));
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the app's assets as raw bytes; if the asset cannot be opened,
            // the IOException is swallowed and the view stays without an animation while the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView e4 = (ImageView)findViewById(R.id.ejer4);
        e4.setImageResource(R.drawable.ic_ejercicios);
        e4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_03);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses the count, and it stays paused until the user taps
        // continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // through the extras keyed titulo, desc, gif and video.
                Intent info = new Intent(Pause_4.this, DetailActCls.class);
                info.putExtra("titulo",ejercicioName);
                info.putExtra("desc",ejercicioDesc);
                info.putExtra("gif",ejercicioGif);
                info.putExtra("video",ejercicioVideo);
                startActivity(info);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch; when it is true, the nested biyearly and
        // yearly checks can only set the banner to GONE again, and when it is false, a banner
        // request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = ((TextView) findViewById(R.id.textPausa));
        textPausa.setText(R.string.preparate);

        // Instantiate SharedPreference Object...
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Pause length in seconds
        duration = Integer.parseInt("70");

        // Countdown timer views
        progressBar = (ProgressBar)findViewById(R.id.progressBar) ;
        // The bar is turned 180 degrees, so as the progress value falls it visibly empties from
        // the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration at 70, this gives 70000 ms for the initial timer.
        final long millisInFuture = duration * 1000;

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object shows itself from its constructor; the reference is not kept,
                // and the count stays paused after it closes.
                DialogInfoGiantSet myInfo = new DialogInfoGiantSet(Pause_4.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 69999 ms displays as 69 and the last second
                    // before the end shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0 to 100: with duration 70, each progress point
                    // is 700 ms, so 70000 ms gives 100, 35000 ms gives 50, and 699 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // A paused timer is not stopped directly by the buttons; it cancels itself
                    // here, and timeRemaining keeps the value from the previous unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both sound options read the default preferences and count as on when the user
                // has never set them.
                if (sharedPref.getBoolean("pito",true)==true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)==true) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0,0);
                // finishAffinity closes this screen and the activities below it in the same task
                // affinity, so back from the next exercise does not return to this rest screen or
                // earlier ones.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog only pauses the count; its close and continue buttons just
                // dismiss it, so the user must tap continue here to restart the timer.
                DialogCerrarRutina cerrarr = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text to speech
                if (sharedPref.getBoolean("voz",true)==true) {
                    // The resume phrase is also spoken when onStart triggers this handler after
                    // the app returns to the foreground.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The value is copied before cancelling, so the new timer starts from the last
                // visible position rather than from the full 70 seconds.
                long remaining = timeRemaining;

                // Cancelling first avoids two timers ticking at once when continue is tapped while
                // a count is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the original tick and finish logic; progress still
                // divides by duration, so the bar stays on the same 0 to 100 scale after a resume.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Text to speech
                        if (sharedPref.getBoolean("pito",true)==true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // Reached only if the count runs down without a pause or cancel after a
                        // resume; it leads to the same next exercise as the uninterrupted path.
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        Pause_4.this.overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing freezes the GIF along with the count; the stored timeRemaining is the
                // resume point.
                gifImageView.stopAnimation();
                isPaused = true;
                // Text to speech
                if (sharedPref.getBoolean("voz",true)==true) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the running timer cancels on its next tick and onStop
                // does not arm a resume for this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)==true) {
                    // Text to Speech
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0,0);
                // Unlike the natural end of the count, skipping uses finish(), which closes only
                // this activity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead stops this count the same way as going back, then opens the same
                // activity that the end of the timer would open.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)==true) {
                    // Text to Speech
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0,0);
                finish();
            }
        });

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close reloads the interstitial so a later show() has an ad available.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first ad load starts here, so an ad may already be loaded when the exit dialog's
        // leave button is pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, including after the info or share screens, even if
        // the count itself is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue tap reuses its restart logic, so the timer resumes from
            // timeRemaining and, if voice is on, the resume phrase is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted and marked for resume; a count the user paused stays
        // paused when the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it pauses the count and asks through the exit
        // dialog instead.
        DialogCerrarRutina cerrarr = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; callers create it only for that
     * side effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // set up the dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by touching outside or pressing back just dismisses, so the count stays
            // paused as with the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button)dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to the workout's overview screen before this activity
                    // finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno14.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // calls ignore their results.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish() makes any remaining tick cancel the timer
                    // and keeps onStop from scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // The banner is loaded only on the unsubscribed path chosen in onCreate; the listener
        // callbacks are empty.
        mBottomBanner.loadAd(adRequestBanner);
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
        // The null check covers any call to these lifecycle methods made before onCreate has
        // assigned the banner.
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
