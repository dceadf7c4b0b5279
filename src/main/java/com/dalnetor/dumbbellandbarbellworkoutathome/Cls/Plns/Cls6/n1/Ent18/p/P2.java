/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's GIF and title,
 * counts down 40 seconds on a text timer and progress bar, and moves on to M2 when the count ends.
 * Pause, continue, info, share and close controls all share the isPaused/isCanceled flags, and a
 * running countdown checks those flags on every tick and cancels itself when either is set.
 * timeRemaining carries the last ticked value, so continuing starts a new countdown from there.
 * The onStop/onStart pair uses resumeOnStart to resume a countdown only if leaving the screen
 * interrupted it. Ads appear only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives in fields rather than locals so the click listeners, the lifecycle
 * callbacks and each replacement timer all act on the same values.
 */
public class P2 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It also divides every tick's progress, so the bar stays
     * proportional to the full 40 s even after a resume.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    /**
     * When true, the next onTick of the current countdown cancels it. This is the only way a
     * running countdown is stopped from the buttons.
     */
    private boolean isPaused = false;
    /**
     * Set by navigation and exit actions. Like isPaused it stops the ticking timer, and it also
     * keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continuing starts a fresh countdown
     * from this value, so up to one tick interval may be counted twice.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when a countdown was still running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Shared preferences file holding the subscription flags read below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the file with mode 0, which is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a user without any saved purchase is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String cItemID) {
        return getPreferenceObject().getBoolean(cItemID, false);
    }
    /**
     * commit() writes synchronously and returns only after the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String cItemId, boolean param) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(cItemId, param);
        edit.commit();
    }


    /**
     * Wires all views and listeners and starts the first countdown before the screen is shown.
     * Every listener below relies on gifImageView, sharedPref and ttsManager being assigned here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Fijar orientacion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Info dialog: stopping the GIF and setting isPaused makes the running timer cancel on its
        // next tick, and the user must press continue to go on.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Pause gif animation
                gifImageView.stopAnimation();

                isPaused = true;

                //Show info dialog
                DialogInfoClases6Nivel1Entreno18 alert = new DialogInfoClases6Nivel1Entreno18(P2.this);
            }
        });

        //Información del Ejercicio
        ejercicio0Name = this.getResources().getString(R.string.z78);

        ejercicioName = this.getResources().getString(R.string.z39);

        ejercicioDesc = this.getResources().getString(R.string.Desc_z39);

        // Asset file name for the animation. It is also passed to the detail screen through the
        // Intent extras.
        ejercicioGif = "z39.gif";

        ejercicioVideo = "GzjEFH4ioqY";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // An asset that fails to open or read leaves the GIF view empty while the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // The final copies let the anonymous listener below capture the values.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Pause gif animation
                gifImageView.stopAnimation();

                isPaused = true;

                //Show ejercicio info activity
                Intent detailActivity = new Intent(P2.this, DetailActCls.class);
                detailActivity.putExtra("titulo", titulo1);
                detailActivity.putExtra("desc", desc);
                detailActivity.putExtra("gif", gif);
                detailActivity.putExtra("video", video);
                startActivity(detailActivity);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // With the stored monthly flag true, the banner is hidden (the nested checks only repeat
        // the same hide). In every other case the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // user is subscribed to monthly plan
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // user is subscribed to biyearly plan
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // user is subscribed to yearly plan
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Before the first tick, the label shows the "get ready" text.
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Valor de tiempo del ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first countdown below starts at 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        //Progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With the bar rotated 180 degrees, a falling progress value drains it from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initiate the initial instances
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager.init(this);


        // Contador
        long timer = duration*1000;
        // First countdown: 40000 ms total with a 100 ms tick interval. Its onTick and onFinish
        // match the replacement timer built in the continue listener.
        countDownTimer = new CountDownTimer(timer,100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing is cooperative. The flag is read here, so a timer stops within one tick
                // after a button sets it.
                if(isPaused || isCanceled){
                    cancel();
                }

                else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage equals ms / (duration × 10). For example, 40000 / 400 = 100 at
                    // the start, 20000 / 400 = 50, and 399 / 400 = 0.
                    int percentage = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(percentage);
                    // Stored only while running, so a paused timer keeps the last value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Called when the count reaches zero without being cancelled. It plays cues according
            // to the user's settings and then advances.
            @Override
            public void onFinish() {

                //Start whistle sound
                if (sharedPref.getBoolean("pito", true)) {
                    // The "pito" preference defaults to true when unset, so the whistle plays
                    // unless it was turned off. "voz" works the same way for speech.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Start voice
                if (sharedPref.getBoolean("voz", true)) {

                    String childString1 = ejercicioName;

                    ttsManager.initQueue(childString1);
                }

                //Set progressbar origin
                progressBar.setProgress(0);

                //Start next activity
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from M2 does not return to this exercise.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog constructor shows the dialog by itself, so the instance is not kept.
                // The timer is then paused behind it.
                DialogCerrarRutina alert = new DialogCerrarRutina(P2.this);

                //Pause gif animation
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Pause gif animation
                gifImageView.stopAnimation();

                isPaused = true;

                // Sharing pauses the exercise first, so the countdown does not run out while the
                // chooser is open.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue replaces the countdown rather than restarting it. It also serves as onStart's
        // resume path through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Start voice
                if (sharedPref.getBoolean("voz", true)) {

                    String childString1 = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(childString1);
                }

                //Resume gif animation
                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it immediately.
                isPaused = false;
                isCanceled = false;

                //Continue timer

                final long timeRemaining1 = timeRemaining;

                // The old timer is cancelled first so that two countdowns never run at once, each
                // updating the bar and each firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining. For example, if the last tick stored 15000, the count
                // resumes at 15 s with the bar at 15000 / 400 = 37.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        }

                        else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 40 here, so the bar picks up from where the first
                            // timer left it rather than refilling.
                            int percentage = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {

                        //Start voice
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String childString1 = ejercicioName;
                            ttsManager.initQueue(childString1);
                        }

                        //Set progressbar origin
                        progressBar.setProgress(0);

                        //Start next activity
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag and speaks, while the running timer cancels itself on its next
        // tick. Continue is the only way to restart it.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Pause gif animation
                gifImageView.stopAnimation();

                isPaused = true;

                //Start voice
                if (sharedPref.getBoolean("voz", true)) {

                    String childString1 = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(childString1);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes to the previous exercise screen, M1, and speaks ejercicio0Name when voice is on.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set, so the running timer stops and onStop does not arm an
                // automatic resume while the next screen is coming up.
                isPaused = true;
                isCanceled = true;

                //Start voice
                if (sharedPref.getBoolean("voz", true)) {

                    String childString1 = ejercicio0Name;

                    ttsManager.initQueue(childString1);
                }

                //Start previous activity
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Skips ahead to M2 right away. finish() closes only this activity, unlike the
        // finishAffinity used when the count ends.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //Start voice
                if (sharedPref.getBoolean("voz", true)) {

                    String childString1 = ejercicioName;

                    ttsManager.initQueue(childString1);
                }

                //Start next activity
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();

            }
        });


        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources, and each load request goes through
        // requestNewInterstitial.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new ad is requested after each close, so a later show() has a loaded ad available.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    /**
     * On first creation resumeOnStart is false, so this only restarts the GIF. After an
     * interrupted stop it presses continue, which restarts the countdown from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Resume gif animation
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    /**
     * Arms a resume only if the countdown was running. A screen already paused by a button stays
     * paused when it returns.
     */
    @Override
    protected void onStop() {

        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly because no further tick should run while the screen
            // is stopped.
            countDownTimer.cancel();
        }

        //Pause gif animation
        gifImageView.stopAnimation();
    }


    /**
     * Back opens the exit confirmation instead of leaving, and pauses the exercise in the
     * meantime.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alert = new DialogCerrarRutina(P2.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * Builds and shows the exit confirmation as a side effect of construction. Closing it does not
     * resume the timer.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog dismisses it, which behaves like the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit closes this task's activities, reopens the plan screen and shows an
            // interstitial unless the monthly flag is stored true.
            buttonSalir.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {

                    // Close activity and go back to plan
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // user is subscribed to monthly plan
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // user is subscribed to biyearly plan
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // user is subscribed to yearly plan
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set after the other steps so that an onStop for this activity does not arm a
                    // resume.
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog. The exercise stays paused until the screen's continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Requests are built with DEVICE_ID registered as a test device.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Only called when the monthly flag is false. The listener's callbacks are left empty.
     */
    private void setUpBottomBanner() {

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
     * Forwards the activity lifecycle to the banner, if it was found in the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    /**
     * Pauses the banner along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
