/*
 * Runs a ten-second rest countdown before the next exercise in a workout sequence. It shows that
 * exercise's name and animated GIF, then opens the next exercise screen when the time runs out.
 * Every timer tick reads the isPaused and isCanceled flags and saves the milliseconds left in
 * timeRemaining. Resuming builds a new timer from that value. onStop suspends a running countdown
 * and sets resumeOnStart, so onStart can resume it by clicking the continue button. The left and
 * right buttons jump to the previous or next exercise screen, and the close and back actions open
 * a confirmation dialog that can leave the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the "MyPrfDB" file that holds the
     * subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }
    //Get Shared preferences


    private SharedPreferences.Editor getPreferenceEditObject() {

        // Opens the same file as getPreferenceObject, so values written through this editor are
        // what the getter reads back.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(String what) {

        // A missing key gives false, so a subscription counts as active only after it has been
        // saved as true.
        return getPreferenceObject().getBoolean(what, false);

    }

    public void saveSubscribeItemValueToPref(String what, boolean value) {
        // commit() writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(what, value).commit();
    }

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It is used both for the starting milliseconds and for scaling the
     * progress bar on each tick.
     */
    private int duration;
    /**
     * The timers check this flag and isCanceled on every 100 ms tick. Setting either one makes the
     * running timer cancel itself at its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last milliseconds value a timer shown as running. Continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes just that
     * case.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    /**
     * Passed to every AdRequest built here as a test device id.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    // Ejercicios

    String ejercicio0Name, ejercicioName, ejercicioVideo, ejercicioGif, ejercicioDesc;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Inicializo Ejercicios
        ejercicio0Name = getResources().getString(R.string.man_m6_8);
        // ejercicio0Name is spoken when moving back with the left button. The other four fields
        // describe the exercise this rest leads into. They fill the title, the info screen and the
        // voice cue spoken on finish or on the right button.
        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioGif = "man_m6_5.gif";
        ejercicioVideo = "oDUJ_NeYJXw";

        // Toolbar

        final TextView toolbar = findViewById(R.id.titulo);
        toolbar.setText(ejercicioName);

        // Gif ejercicios
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;

        // The GIF asset is read completely into a byte array and handed to the view. An
        // IOException leaves the view with no animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ejercicios info

        //Ejer. ocho
        final ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it in the colorRojo colour.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Ejercicios

        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_07);


        //Info
        final String titulo =ejercicioName;
        // These final locals let the anonymous click listener below capture the exercise data.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout infoClick = findViewById(R.id.info);
        infoClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the detail screen covers this one.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true. The biyearly and yearly checks
        // run only inside that branch and set the same visibility. When the monthly flag is false,
        // the banner loads whatever the other two flags hold.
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

        // Texto descanso
        TextView textDescanso = (TextView)findViewById(R.id.textPausa);
        textDescanso.setText(R.string.preparate);

        // Pito y tiempo descanso
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, so the countdown below lasts 10 × 1000 = 10000 ms.
        duration = Integer.parseInt("10");
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which its fill is drawn.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is set up here, before any click or timer callback queues speech.
        ttsManager.init(this);

        // The multiplication is done in int and then widened: 10 * 1000 = 10000.
        final long millisInFuture = duration*1000;

        //Info
        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set, so the timer stops at its next tick and keeps
                // timeRemaining for a later continue.
                isPaused = true;

                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_8.this);
            }
        });

        // Tiempo de descanso

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Runs every 100 ms. Example: with 7350 ms left the text shows 7350 / 1000 = 7, and
            // the progress is 7350 / (10 * 10) = 73. Over the rest the value falls from 100 to 0.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressTime);
                    // Saved only while running, so the value is frozen at the last tick before a
                    // pause.
                    timeRemaining = millisUntilFinished;
                }else{
                    // Stops this timer instance. A later continue replaces it with a new one.
                    this.cancel();
                }
            }
            public void onFinish() {
                // "pito" (whistle) and "voz" (voice) default to true, so both cues play unless
                // they have been turned off in the default preferences.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                // Empties the bar before the next exercise screen opens.
                progressBar.setProgress(0);
                Intent i=new Intent(Pause_8.this,MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from MainActivity8 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        //Cerrar actividad
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown stays paused while
                // it is open.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Offers a plain-text share chooser. The GIF and countdown stay paused until
                // continue is pressed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor" +
                                ".dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Continuar o pausa rutina
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz",true)){
                    // Speaks the resume phrase only when voice cues are enabled.
                    String newString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(newString);
                }
                // Animación imagen del Gif
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                // Resuming starts a fresh timer from timeRemaining, after the paused one is
                // cancelled.
                if (countDownTimer != null) {
                    // Continue pressed while the countdown is running also reaches here. The
                    // current timer is replaced by one starting from the last recorded tick.
                    countDownTimer.cancel();
                }
                // Its onTick and onFinish repeat the first timer's logic, so a change to one must
                // be copied to the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progressTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressTime);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }
                        progressBar.setProgress(0);
                        Intent i=new Intent(Pause_8.this,MainActivity8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar la rutina
        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animación imagen del Gif
                gifImageView.stopAnimation();
                // No timer call is made here. The running timer sees the flag at its next tick and
                // cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){
                    String newString = getResources().getString(R.string.sn_pause);
                    // The pause phrase is spoken only when voice cues are enabled.
                    ttsManager.initQueue(newString);
                }
            }
        });

        //Left button: previous exercise
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the countdown stops and onStop will not arrange a resume
                // for this screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }
                Intent i=new Intent(Pause_8.this,MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this plain finish() closes only this screen.
                finish();
            }
        });

        //Right button: next exercise
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to the exercise the finish
                // would open.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                Intent i =new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // GooglePlayInterstitial AdMob

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource. The same InterstitialAd object is reused
        // for every load.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.
                interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a new ad after each close, so one can be ready the next time the
                // dialog's exit button shows it.
                requestNewInterstitial();
            }
        });
        // Starts the first load during onCreate, well before the exit button can call show().
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including after the detail or
        // share screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener. It speaks the resume phrase when voice is
            // on, clears both flags and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused stays paused after returning. countDownTimer is
        // non-null here because onCreate assigns it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving the screen, and it pauses the
        // countdown as the close button does.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //interstitial Ad
    private void requestNewInterstitial() {
        // Builds the same test-device request shape as setUpBottomBanner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Bottom Adview for diferent app screens
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener below is attached after loading starts, and both of its callbacks are
        // empty.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {


            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    // Resume and pause the bottom adview together with the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Runs on the banner whether or not it was loaded, since it is hidden but still
            // assigned for subscribers.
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
    // Call the destroy methods of the adView
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Cuadro Dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back, by an outside tap, or by the close or continue buttons leaves
            // isPaused true. The countdown resumes only through the screen's continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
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
                public void onClick(View view) {
                    // Opens the routine screen before this one finishes. The interstitial is shown
                    // only when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so its next tick stops it and onStop does
                    // not arrange a resume.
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
}
