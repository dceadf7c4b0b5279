/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a GIF read from
 * assets, counts down 10 seconds on a text view and progress bar, then whistles and/or speaks the
 * exercise name and opens M4. One CountDownTimer is shared by the pause, continue and lifecycle
 * handlers through the isPaused, isCanceled and timeRemaining fields: pausing only sets a flag
 * that makes the next tick cancel the timer, and continuing builds a new timer from timeRemaining.
 * The arrows jump to M3 or M4, and the close button or Back opens an exit dialog that leads to
 * Cl14Act. Subscription flags in a private preferences file decide whether the banner and the exit
 * interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.Cl14Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.DialogInfoClases14NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-only activity whose whole screen state lives in fields written by onCreate, the click
 * listeners, the timers and the lifecycle callbacks, all on the main thread.
 */
public class P4 extends AppCompatActivity {

    /**
     * Private preferences file that holds only the subscription booleans, kept apart from the
     * default preferences that hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on both AdRequest builders in this class, so the banner and the
     * interstitial requests carry it.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file; the application context
     * keeps the lookup independent of this activity's lifetime.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription id that has never been saved reads as false, which the ad checks treat as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscription_id) {
        return getPreferenceObject().getBoolean(subscription_id, false);
    }

    /**
     * commit writes synchronously and blocks the calling thread until the file is written.
     */
    public void saveSubscribeItemValueToPref(String subscription_id, boolean value) {
        getPreferenceEditObject().putBoolean(subscription_id, value).commit();
    }

    //TODO ================================================================= AD =================================================================

    //TODO bottom banner
    private AdView mBottomBanner;

    //TODO interstitial
    private InterstitialAd mInterstitialAd;

    /**
     * The exercise currently shown: name for the title and speech, description, asset file name of
     * the GIF, and a video id that is passed to DetailActCls.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken when the left arrow is pressed; it is set from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;


    /**
     * Thumbnails 9 to 15 are looked up and hidden in onCreate.
     */
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer8;
    ImageView ejer15;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set by every pause, info, share, close and arrow action; the running timer checks it on each
     * tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the step has been left (arrows or exit dialog); like isPaused it stops the timer,
     * and onStop does not arrange a resume while it is set.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by onTick; the continue button starts a new timer from this
     * value, so a resume can replay up to one 100 ms tick. It stays 0 until the first tick records
     * a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was still running, so onStart can resume it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name and ejercicioName both come from R.string.z78, so the left and right
        // arrows speak the same text.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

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
        // Reads the whole GIF asset into memory for GifImageView; on IOException the view simply
        // stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // SRC_IN keeps the icon's shape and replaces its pixels with colorRojo.
        ImageView image = (ImageView) findViewById(R.id.ejer4);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_14);

        // Copies captured by the info listener below; they hold the values as of onCreate.
        String titulo_modal = ejercicioName;
        String desc_modal = ejercicioDesc;
        String gif_modal = ejercicioGif;
        String video_modal = ejercicioVideo;

        LinearLayout buttonTraining = (LinearLayout) findViewById(R.id.info);
        // Stops the GIF and pauses the timer before opening DetailActCls. Because isPaused is
        // already true, onStop will not set resumeOnStart, so on return the timer stays paused
        // until continue is pressed.
        buttonTraining.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_modal);
                intent.putExtra("desc", desc_modal);
                intent.putExtra("gif", gif_modal);
                intent.putExtra("video", video_modal);
                startActivity(intent);

            }
        });

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses like the info button, then shows DialogInfoClases14NoEquip over this screen.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases14NoEquip(P4.this);

            }
        });


        //TODO Google AD  - banner at the bottom
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads; when it is true, each nested
        // branch just hides the banner, so the biyearly and yearly flags do not change the
        // outcome.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }





        //TODO todos esto es del tiempo / hora
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The countdown length is fixed at 10 seconds.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "10";
        duration = Integer.parseInt(duracion);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Ticks every 100 ms over duration * 1000 ms; for duration 10 that is a 10000 ms
        // countdown.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing is done here: a tick that finds either flag set cancels this timer
                // instead of updating the UI, leaving timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 turns milliseconds into a 0 to 100 scale: with duration 10 and
                    // 7450 ms left, progress is 7450 / 100 = 74 and the text shows 7450 / 1000 =
                    // 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }

            }

            // Runs only if no tick cancelled the timer, so a paused or cancelled step never
            // advances on its own.
            public void onFinish() {

                // The whistle and the spoken name are independent: each switch defaults to on and
                // either can be off without affecting the other.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so after M4 opens, Back does not return to this step.
                finishAffinity();

            }
        }.start();


        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses; dismissing the dialog without exiting leaves the timer
        // paused until continue is pressed.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then sends the app's store page as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView button_continuar = findViewById(R.id.continuar);
        // Resumes the countdown. onStart also triggers it through performClick, so a resume after
        // the app returns to the foreground also speaks sn_weiter when voice is on.
        button_continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    String getString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling first ensures only one timer ticks at a time, even when continue is
                // pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but keeps the original duration in the progress
                // formula, so the bar continues from where it stopped instead of restarting at
                // 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;


                        } else {
                            this.cancel();
                        }
                    }


                    public void onFinish() {
                        String frase = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(frase);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });


        // Only sets isPaused; the running timer sees it on its next tick and cancels itself.
        ImageView button_pausa = findViewById(R.id.pausa);
        button_pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String getString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getString);
                }


            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        // Sets both flags so the timer stops for good and onStop will not schedule a resume, then
        // opens M3 and finishes only this activity.
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String frase =ejercicio0Name;
                    ttsManager.initQueue(frase);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Same as the left arrow but opens M4, which is also where the countdown leads when it
        // finishes.
        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        //TODO Google AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built with the application context, and its unit id comes from a
        // string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Requesting a new ad when one is closed keeps an ad loading for the next exit; the first
        // one is requested right after this.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * onStart always restarts the GIF, but the timer resumes only if onStop stopped a running
     * countdown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * If the countdown was running, it is paused and cancelled here so it cannot reach onFinish
     * and open M4 while the screen is not visible; resumeOnStart records that onStart should
     * resume it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * Back never leaves directly: it pauses the step and asks through the exit dialog, as the
     * close button does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //TODO Modal
    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless, cancelable dialog with a transparent background. The X
         * and continue buttons only dismiss it, and the exit button leaves the workout.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can also be dismissed with Back or an outside tap, which leaves
            // the step paused as well.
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

                    // The exit path opens Cl14Act and finishes this activity itself.
                    Intent intent = new Intent(getApplicationContext(), Cl14Act.class);
                    startActivity(intent);

                    // The interstitial is shown only while the monthly flag is false; the else
                    // branch reads the other flags without showing anything. If no ad has loaded
                    // yet, show is called anyway.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else{
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    }

                    // Marks the step as left so that the remaining timer stays stopped and onStop
                    // does not arrange a resume while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
     * Builds a request that carries the test device id and loads it into the shared interstitial;
     * called once from onCreate and after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; it is called only from onCreate
     * when the monthly flag is false.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //You can start updating your UI with this event
            }

            @Override
            public void onAdClosed() {
                //You can update your UI when someone touches the ad
            }
        });
    }

    /**
     * Forwards the activity's resume and pause to the banner so that it can resume and pause its
     * ad work with the screen; the null checks guard a banner that was never found.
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

    /**
     * Destroys the banner with the activity; the interstitial has no matching call here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
