/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's name and animated
 * GIF, counts down 40 seconds with a progress bar and a seconds label, and moves on to the next
 * screen when time runs out. The play, pause, previous and next buttons, the close dialog and the
 * lifecycle callbacks all coordinate through the shared isPaused, isCanceled and timeRemaining
 * fields. A tick that sees either flag cancels its own timer, and resuming builds a fresh timer
 * from the last recorded remaining time. Spoken cues and a whistle depend on the "voz" and "pito"
 * default preferences, while subscription flags in a separate preference file decide whether ads
 * are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The previous arrow leads to P11, while the next arrow and the finished countdown both lead to
 * P12; closing the workout returns to Cl4Act.
 */
public class M11 extends AppCompatActivity {

    /**
     * This field is created and initialised near the end of onCreate. Every button handler and
     * onCountdownFinish that queues speech relies on that having happened, which holds because no
     * click can arrive before onCreate returns.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * When set, the next timer tick cancels the running timer instead of updating the screen. The
     * timer is therefore stopped on its following tick rather than at the moment the flag changes.
     */
    private boolean isPaused = false;
    /**
     * This is set when the screen is being left for another exercise or for Cl4Act, so that any
     * tick still pending stops the timer. onStop also reads it to decide whether the countdown
     * should resume later.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that updated the screen. The continuar
     * button uses it as the length of the new timer it builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * This is set only by onStop, and only when the countdown was actually running. onStart then
     * clears it and simulates a tap on continuar, so a countdown that the user had paused stays
     * paused after the app returns to the foreground.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    // Ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * This is the display name of the exercise that follows. It is spoken after the "pausa" string
     * when moving forward, either by the right arrow or at the end of the countdown.
     */
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;

    /**
     * The subscription flags are stored in this named file, which is separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file is opened through the application context, so it is
     * the same file whichever activity reads it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so on a fresh install the user counts as not subscribed and
     * the ads are set up.
     */
    public boolean getSubscribeItemValueFromPref(String purchase) {
        return getPreferenceObject().getBoolean(purchase, false);
    }

    /**
     * commit() writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String purchase, boolean value) {
        getPreferenceEditObject().putBoolean(purchase, value).commit();
    }

    //Duration
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Ejercicio
        ejercicioName = this.getResources().getString(R.string.z88);
        ejercicioDesc =  this.getResources().getString(R.string.Desc_z88);

        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        // This name is used only in spoken announcements; the screen that is actually opened next
        // is hard-coded as P12.
        ejercicioNext = this.getResources().getString(R.string.z93);

        // IMAGE PRINCIPIO EJERCICIO
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // TITULO PRINCIPIO EJERCICIO
        TextView textView4 = findViewById(R.id.titulo);
        textView4.setText(ejercicioName);

        // Find the GifImageView by its ID
        gifImageView = findViewById(R.id.gifImageView);

        // Load the GIF from the assets folder
        try {
            // The whole asset is read into memory and handed to the view as raw bytes. If the
            // asset is missing or cannot be read, the catch below leaves the view empty and the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the exercise is shown without the GIF
        }
        // These final copies are what the anonymous click listener below captures and passes on to
        // the detail screen.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView image11 = findViewById(R.id.ejer11);
        image11.setImageResource(R.drawable.ic_tool_8);

        // Cambiar a informacion del ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused here does not set resumeOnStart in onStop. After the detail
                // screen closes, the countdown stays paused until continuar is tapped.
                isPaused = true;

                Intent intent = new Intent(M11.this, DetailActCls.class);
                // Pasar los datos del título y la descripción como extras
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //prefs for sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duration in seconds
        duration = Integer.parseInt("40");

        /////////////// Info del equipamiento
        ImageView infoImage = findViewById(R.id.buttonInfoClases);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4NoEquip dialogInfoClasesWOD = new DialogInfoClases4NoEquip(M11.this);

            }
        });

        /////////////// BANNER APP /////////////
        // AD View
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides whether the banner loads. When it is true, the banner is
        // hidden, and the nested checks below only hide it again.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);


                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
////////// FIN DE BANNER APP /////////////


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // PARA REANUDAR LA INTRO
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so that two timers never update the same views
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts only the remaining time. For example, pausing at 23,400 ms
                // and then tapping continuar resumes from 23,400 ms and not from 40 s.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 400 for 40 seconds. This maps 40,000 ms to a
                            // progress of 100 and 20,000 ms to 50, falling to 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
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

                if (sharedPref.getBoolean("voz", true)) {
                    String prepare = M11.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(prepare);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String prepare = M11.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(prepare);
                }
                // The timer is not cancelled here; the next tick sees this flag and cancels it.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PARA EJERCICIO ANTERIOR
                isPaused = true;
                // Both flags are set before the screen is replaced so that a tick still pending
                // cannot update views or reach onCountdownFinish for a screen that is closing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M11.this.getResources().getString(R.string.pausa);
                    // For the previous arrow, the announcement uses the current exercise's name
                    // rather than the name of the screen that is opened.
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Passing 0 for both animations removes the transition, so the swap between
                // exercise screens appears instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // PARA SIGUIENTE EJERCICIO
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M11.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Floating Button for closing Class
        ImageView c = findViewById(R.id.buttonClose);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call the DialogCerrarRutina constructor
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M11.this);
                // The dialog does not restart the GIF or the timer when it closes; the user
                // resumes with continuar.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Floating Button for sharing Class
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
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

        //progress bar for main and rest
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it visually drain from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //text to voice engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //start the counter
        long startTime = duration * 1000;
        // This starts the first countdown at 40,000 ms with a tick every 100 ms. The seconds label
        // truncates, so 39,999 ms is shown as 39.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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


        /////////////// INTERSTITIAL BANNER APP /////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, another one is requested, so one is ready for the
        // next time this screen is left.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Initiate a generic request to load it with an ad
        requestNewInterstitial();
        /////////////// FIN INTERSTITIAL BANNER APP /////////////

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown itself remains paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is paused and marked for resumption. The
        // timer is cancelled right away here rather than waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super.onBackPressed() is not called, so the back key never closes the screen directly; it
     * only opens the close dialog.
     */
    @Override
    public void onBackPressed() {

        // Call the DialogCerrarRutina constructor
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog for closing class
    private class DialogCerrarRutina {

        /**
         * Building this object shows the dialog at once; callers do not keep a reference to it.
         */
        private DialogCerrarRutina(Context context) {

            //Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by tapping outside it or pressing back leaves the activity
            // paused, the same as the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //close the dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //go to the activity
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cl4Act is started before the interstitial is shown, and this activity
                    // finishes immediately afterwards.
                    Intent intent = new Intent(getApplicationContext(), Cl4Act.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false. In the else
                    // branch, the flag reads have no effect on what is displayed.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // This flag stops any pending tick before finish() tears the screen down.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //close the dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //if progress bar finish auto next of next activity
    private void onCountdownFinish() {

        // The bar is emptied explicitly because the last tick may have left a small value on it.
        progressBar.setProgress(0);

        // Both sound settings default to on when the preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = this.getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        // Reaching the end of the countdown behaves like the right arrow, except that it adds the
        // whistle and does not set the flags before leaving.
        Intent intent = new Intent(this, P12.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();

    }

    /////////////// BANNER APP /////////////
    // SetUp the BANNER
    private void setUpBottomBanner() {
        // The builder marks one device as a test device, and the same request setup is repeated in
        // requestNewInterstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        // The listener is attached after loading starts, and both of its callbacks are empty.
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
        // mBottomBanner is looked up in onCreate, so this null check matters only if the layout
        // has no view with that id.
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
    /////////////// FIN BANNER APP /////////////

    /////////////// INTERSTITIAL BANNER APP /////////////
    // Request for Interstitial Ad
    private void requestNewInterstitial() {
        // Each call starts a fresh load. It runs once from onCreate and again after every
        // interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /////////////// FIN INTERSTITIAL BANNER APP /////////////
}
