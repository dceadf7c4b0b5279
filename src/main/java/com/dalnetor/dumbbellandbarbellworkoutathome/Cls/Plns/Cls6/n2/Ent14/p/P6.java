/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and an animated
 * GIF from assets, then counts down 55 seconds on a text label and a progress bar. When the count
 * ends it whistles and speaks the name if those settings allow, then starts M6 and finishes the
 * task's activities; the left and right arrows jump straight to M5 or M6. Pause, info, share,
 * close and back all set the shared isPaused flag, which the running timer checks on each tick,
 * and Continue builds a new timer from the saved timeRemaining. Banner and interstitial ads load
 * only when the monthly subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.Clase6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.DialogInfoClases6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue goes through initQueue on this one
     * instance.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Full length of the exercise in seconds, fixed at 55; both timers divide by it to get the
     * progress value.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by any action that leaves or interrupts the exercise; a running timer checks it on its
     * next tick (at most about 100 ms later) and calls cancel().
     */
    private boolean isPaused = false;
    /**
     * Marks that the user navigated away with the arrows or the exit button, so onStop does not
     * arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; Continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only while the countdown was running, and read once by onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Spoken when moving back to M5, while ejercicioName is spoken when moving forward or when the
     * countdown finishes.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Device Ids of Test Devices to show Ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //Preference
    public static final String PREF_FILE = "MyPrfDB";


    //Get Preference Object
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Get Editor object of Shared Preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Value of each Subscription Item
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    //Save each Subscribe Item value to Preference
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, so the value is on disk before this method returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity in the middle of a
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only pauses; the countdown stays stopped until Continue
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno14(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset file name, read below as raw bytes and also handed to the detail screen.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        // Hides the exercise indicators for positions 11 to 15 in the shared layout.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // If the asset cannot be opened or read, the exception is swallowed and the GIF view
            // stays empty, while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imagin = findViewById(R.id.ejer6);
        imagin.setImageResource(R.drawable.ic_ejercicios);
        imagin.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the click listener below can capture them for the detail intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

//Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden, and when
        // it is false setUpBottomBanner loads an ad whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);


                }
            }
        } else {
            //Set Up Banner Ads
            setUpBottomBanner();

        }
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences: "pito" switches the whistle and "voz"
        // the spoken cues, and both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visibly empties as the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 55 seconds times 1000 gives 55000 ms, ticking every 100 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are floored, so 54999 ms shows as 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor duration*10 is 550, which turns the remaining time into a
                    // percentage of the full length: 55000 ms gives 100 and 27500 ms gives 50; a
                    // resumed timer still divides by the full length, so the bar carries on from
                    // where it stopped.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Reached only when the count runs out without a pause, because a paused timer
                // calls cancel() on its tick first.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent6 = new Intent(P6.this, M6.class);
                startActivity(intent6);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // M6 does not return here.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogCerrarRutina is an inner class, so it is created through P6.this; its
                // constructor builds the dialog and shows it.
                P6.this.new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume cue is spoken before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick value, not from the full 55 seconds.
                long startTime = timeRemaining;
                // Cancels any earlier timer so that two countdowns never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, with the time left as its
                // length.
                countDownTimer = new CountDownTimer(startTime, 100) {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent6 = new Intent(P6.this, M6.class);
                        startActivity(intent6);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer itself cancels on its next tick, and
                // timeRemaining keeps the last value for Continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops onStop from arming a resume while this activity is closing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this activity is closed, so activities below it
                // in the task stay open.
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

//Ads Full
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of isLoaded is not used.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one is closed, so a later show has one ready.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes by clicking Continue in code, which restarts the timer from timeRemaining and
        // plays the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resume; a user pause
        // stays paused after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Exit confirmation dialog: the close icon and Continue only dismiss it and leave the
     * countdown paused, while Exit leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialogSal = new Dialog(context);
            dialogSal.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back also dismisses it, leaving the countdown
            // paused.
            dialogSal.setCancelable(true);
            dialogSal.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogSal.setContentView(R.layout.dialog_cerrar_rutina);


            final ImageView btncerrarDialogSal = dialogSal.findViewById(R.id.buttonCerrar);
            final Button btnsalirDialogSal = dialogSal.findViewById(R.id.buttonSalir);
            final Button btncontinuarDialogSal = dialogSal.findViewById(R.id.buttonContinuar);


            btncerrarDialogSal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSal.dismiss();
                }
            });

            btnsalirDialogSal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities, then opens the Clase6Nivel2Entreno14 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));
                    // The interstitial is shown only when the monthly flag is false; in every
                    // other case the checks have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Ads
                        mInterstitialAd.show();
                    }
                    // Set so that onStop, which runs as the activity closes, does not arm an
                    // automatic resume.
                    isCanceled = true;
                }
            });

            btncontinuarDialogSal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSal.dismiss();
                }
            });


            dialogSal.show();


        }
    }


    /**
     * Builds the request with DEVICE_ID added as a test device; called from onCreate and again
     * after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same test-device request; the listener callbacks are empty.
     */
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
        // mBottomBanner is assigned in onCreate even when it is hidden, so the banner gets these
        // lifecycle calls whether or not an ad was loaded.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
