/*
 * Runs one timed exercise step of a workout: it shows the exercise title and a looping GIF read
 * from assets, then counts down 50 seconds with a number and a progress bar before opening M12 and
 * closing the task's earlier activities. Every button and lifecycle callback controls the
 * countdown through the shared flags isPaused and isCanceled, which each timer's onTick checks.
 * Play builds a fresh timer from timeRemaining, and onStop and onStart use resumeOnStart to pause
 * and resume while the screen is hidden. Subscription flags in PREF_FILE decide whether ads load,
 * and the default preferences "pito" and "voz" switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.C4N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.DialogInfoClases4Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds all timer, ad and speech state for one exercise screen; the anonymous timers and listeners
 * below read and write these fields directly rather than passing values around.
 */
public class P12 extends AppCompatActivity {
    /**
     * Default app preferences, separate from PREF_FILE; only the boolean keys "pito" and "voz" are
     * read from it, each defaulting to true when absent.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;

    /**
     * Exercise length in seconds; both the total in milliseconds and the progress-bar divisor are
     * derived from it.
     */
    private int duration;

    private AdView mBottomBanner; // Bottom banner ad
    private InterstitialAd mInterstitialAd; // Interstitial ad
    public static final String PREF_FILE = "MyPrfDB"; // Name of preference file
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // test Device ID for admob

    private TTSManager ttsManager = null;

    /**
     * isPaused and isCanceled are only ever set by buttons and lifecycle methods; the running
     * timer notices them on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick; it stays 0 until the first such
     * tick and is where play restarts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when the countdown was actually running, so a pause the user chose is not
     * undone on return.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the previous exercise, used only for the left-arrow announcement.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Preference object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; every call returns the same named store, so the read and
        // write helpers share data.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Preference editor object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call creates a new editor, so callers must commit or apply the one they receive.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Method to get in app item subscribe value from preference
     */
    public boolean getSubscribeItemValueFromPref(String strItemId) {
        SharedPreferences pref = getPreferenceObject();
        // An item id never saved reads as false, so a fresh install counts as not subscribed.
        return pref.getBoolean(strItemId, false);
    }

    /**
     * Method to save item id in preference when it subscribed
     */
    public void saveSubscribeItemValueToPref(String strItemId, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously on the calling thread; its boolean result is ignored here.
        editor.putBoolean(strItemId, isSubscribed).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed before the layout is set, so the countdown is not restarted by a
        // rotation recreating the activity.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfoClas = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before the info dialog class is constructed, so the
        // countdown halts within one tick while it is shown.
        imageViewInfoClas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animacion del GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // ventana informativa de clase

                DialogInfoClases4Nivel3Entreno5 dialog = new DialogInfoClases4Nivel3Entreno5(P12.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z33);



        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // The GIF is looked up by file name in assets, not in resources; the same name is passed
        // on to the detail screen.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";


        TextView txtEjercicio = findViewById(R.id.titulo);
        txtEjercicio.setText(ejercicioName);

        ////////////////////////////////////////////

        gifImageView = findViewById(R.id.gifImageView);

        // On an IOException the GIF view is left without data and the failure is swallowed, so the
        // rest of onCreate and the countdown still run.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ///////////////////////////////////////////// clases

        ImageView imgEjercicio = findViewById(R.id.ejer12);
        imgEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo, marking this step
        // in the header.
        imgEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imgClase = findViewById(R.id.image);
        imgClase.setImageResource(R.drawable.clases_04);

        ///////////////////////////////////////////// informacion

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Pauses the GIF and countdown, then opens DetailActCls with the title, description, GIF
        // file name and video id as extras.
        LinearLayout info_button = (LinearLayout) findViewById(R.id.info);
        info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar la animacion del gif
                gifImageView.stopAnimation();
                isPaused = true;

                //informacion de ejercicio
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });





        ///////////////////////////////////////// adds

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whether the banner is hidden or loaded is decided by the monthly flag: true hides it,
        // false calls setUpBottomBanner.
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
            // Hide the banner ad if user was subscribe monthly item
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

        ///////////////////////////////
        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 50 here, giving a 50000 ms countdown.
        String durationValue = "50";
        duration = Integer.parseInt(durationValue);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so its fill runs from the opposite end to the
        // default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicializar el contador para el ejercicio principal
        final long ejercicioNameDuration = duration * 1000;
        // First countdown, started right away with a 100 ms tick; play builds identical ones that
        // start from the saved remaining time instead.
        countDownTimer = new CountDownTimer(ejercicioNameDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel set from any button is acted on here, within one 100 ms tick,
                // and the timer stops itself.
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, e.g. 12345 ms shows "12" and anything under
                    // 1000 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (500 for 50 s) gives 100 at 50000 ms; e.g. 12345 /
                    // 500 = 24.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    // Saved only while running, so after a pause it holds the value from the last
                    // tick before the stop.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and spoken exercise name are each gated by their own preference before
                // moving on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNameText = ejercicioName;
                    ttsManager.initQueue(ejercicioNameText);
                }
                progressBar.setProgress(0);
                // After the jump to M12, finishAffinity closes this activity and the ones below it
                // in the task, so back cannot return into the finished sequence.
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Elimina todas las actividades anteriores
                P12.this.finishAffinity();
            }
        }.start();

        /////////////////////////////////////

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Pauses the GIF and sets isPaused alongside the close dialog; the countdown stays stopped
        // even if the dialog is dismissed, until play is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P12.this);

                // Pausar la animacion del gif
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Pauses the countdown before handing a plain-text store link to the system chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar la animacion del gif
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //////////////////////////////

        ImageView playButton = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining by building a new timer, since a stopped timer is not
        // restarted; onStart also triggers this through performClick.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    final String weiterString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterString);
                }
                // Reanudar la animacion del gif
                gifImageView.startAnimation();
                // Both flags are cleared, so resuming also works after the arrows or dialog exit
                // set isCanceled.
                isPaused = false;
                isCanceled = false;

                // If no running tick has happened yet, this is 0 and the new timer starts with
                // nothing left.
                long start = timeRemaining;

                // The old timer is cancelled first so two timers never update the same views and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, except the total is the saved
                // remaining time; e.g. paused at 30000 ms, the bar resumes at 60.
                countDownTimer = new CountDownTimer(start, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioNameText = ejercicioName;
                            ttsManager.initQueue(ejercicioNameText);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        // Elimina todas las actividades anteriores
                        P12.this.finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag and stops the GIF; the timer cancels itself on its next tick
        // and timeRemaining keeps the last value.
        final ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animacion del gif
                gifImageView.stopAnimation();
                // Announces the pause word only when "voz" is on.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pauseString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseString);
                }
            }
        });

        ////////////////////////////////////////

        // boton de flecha izquiera

        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        // Left arrow moves back to M11 and announces the previous exercise name.
        imageViewLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused makes the running timer cancel itself on its next
                // tick, so its onFinish cannot open M12 after this jump.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio0NameText = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0NameText);
                }
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // boton de flecha derecha

        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        // Right arrow skips straight to M12 without waiting for the countdown; unlike onFinish, it
        // uses finish(), so only this activity is closed.
        imageViewRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNameText = ejercicioName;
                    ttsManager.initQueue(ejercicioNameText);
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ///////////////////////////////////////// interstitial add

        // Create the interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource; the ad is loaded here and shown only from
        // the close dialog's exit button.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()) {
        }

        // Reloading on close keeps an ad ready for a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Begin loading your interstitial.
        requestNewInterstitial();
    }

    ////////////////////////////////////////

    @Override
    protected void onStart() {
        // The GIF is restarted on every start; the countdown is resumed only if onStop paused it.
        super.onStart();
        gifImageView.startAnimation();
        // Clearing the flag first means the resume happens once per stop, and the click also plays
        // the spoken resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and flagged for resume; one already paused or
        // cancelled is left untouched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the close dialog instead of leaving,
        // and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);

        // Pausar la animacion del gif
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //////////////////////////////////////////////////////

    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown in the constructor, so creating an instance is enough to
         * display it; it reaches P12's fields and methods as an inner class.
         */
        private DialogCerrarRutina(Context con) {
            final Dialog dialog = new Dialog(con);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close and continue only dismiss; isPaused stays true, so the user must press
                    // play to resume.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit clears the task and starts C4N3E5; when the monthly flag is false the
                    // interstitial is shown.
                    P12.this.finishAffinity();
                    P12.this.startActivity(new Intent(getApplicationContext(), C4N3E5.class));

                    if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Show the interstitial ad
                        mInterstitialAd.show();
                    }

                    // Stops the countdown on its next tick so its onFinish cannot open M12 after
                    // the exit.
                    isCanceled = true;
                }
            });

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
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; called
     * only when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID). // for test testing purpose
                build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener only calls the superclass methods and adds no behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume, pause and destroy; the null checks cover a
        // missing view.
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
     * Used at the first load and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID). // for test testing purpose
                build();
        // Loading runs asynchronously; show is called later, from the close dialog's exit button.
        mInterstitialAd.loadAd(adRequest);
    }

}
