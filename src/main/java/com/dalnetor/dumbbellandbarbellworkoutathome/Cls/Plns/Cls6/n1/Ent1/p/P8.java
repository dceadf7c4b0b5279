package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen for one timed exercise. Leaving it always goes forward to M8 or back to M7, or
 * closes the workout through DialogCerrarRutina.
 */
public class P8 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    //Timer
    private boolean isPaused = false;
    /**
     * Once set, this flag stops every running countdown on its next tick, paused or not. Left,
     * Right and Salir set it before leaving so the timer can't fire onFinish afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a tick. Continuar restarts a new countdown from here, because
     * a cancelled CountDownTimer can't be resumed.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    // Ejercicio Actual
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Subscription
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This file holds the subscription flags, not the default
        // preferences used for "pito" and "voz".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A missing key reads as false, so with nothing stored the user counts as unsubscribed and
        // ads are shown.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Info
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        // Pausing only sets the flag. The countdown cancels itself on its next tick, at most 100
        // ms later.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Open Dialog Info:
                new DialogInfoClases6Nivel1Entreno1(P8.this);
            }
        });

        /* *************** MODIFICAR  *************** */
        ejercicio0Name = getResources().getString(R.string.z102); //Ejercicio Atras - Back Clase6Nivel1Entreno1
        ejercicioName = getResources().getString(R.string.z37); //Ejercicio Actual
        ejercicioDesc = getResources().getString(R.string.Desc_z37); //Descripción Ejercicio
        ejercicioGif = "z37.gif"; // GIF Ejercicio
        ejercicioVideo = "rOmAC7jScvU"; // Video Ejercicio
        // Nombre Ejercicio
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        /* *************** FIN MODIFICAR  *************** */

        // Exercise data passed to the detail screen
        String titulo, desc, gif, video;
        // These locals are assigned once, so they are effectively final and the click listener
        // below can capture them.
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        // GIF:
        gifImageView = findViewById(R.id.gifImageView);
        // Load the bytes from an asset
        try {
            // If the asset is missing, the exception is swallowed and the view stays empty while
            // the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Round, Modificar
        ImageView imageViewR = findViewById(R.id.ejer8);
        imageViewR.setImageResource(R.drawable.ic_ejercicios);
        imageViewR.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // Imagen, Modificar

        ImageView imageViewH = findViewById(R.id.image);
        imageViewH.setImageResource(R.drawable.clases_06);

        // Click View Ejercicio
        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailPage = new Intent(P8.this, DetailActCls.class);
                detailPage.putExtra("titulo", titulo);
                detailPage.putExtra("desc", desc);
                detailPage.putExtra("gif", gif);
                detailPage.putExtra("video", video);
                startActivity(detailPage);
            }
        });

        // AD:
        //Ads Bottom - PROD
        mBottomBanner  = findViewById(R.id.av_bottom_banner);
        // Obtenga las ID de producto de SubsActivity
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // The banner loads only when none of the three subscription flags is set. Any one of
            // them hides it.
            setUpBottomBanner();
        }else{
            mBottomBanner.setVisibility(View.GONE);
        }

        // Timer:
        // Get the correct text view handle.
        TextView textView0 = findViewById(R.id.textPausa);
        // Set the text.
        textView0.setText(R.string.preparate);

        //Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sets = ("45");
        // Exercise duration in seconds
        duration = Integer.parseInt(sets);
        progressBar = findViewById(R.id.progressBar);
        // Half a turn flips the bar so it drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initialize the TTS manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This is computed in int before widening to long: 45 * 1000 = 45000 ms. Only durations
        // above about 2,147,483 s would overflow.
        long timerDuration = duration*1000;
        // Instantiate a CountDownTimer deriving from standard
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause works by cancelling on the next tick. timeRemaining keeps the last shown
                // value for Continuar.
                if (!isPaused && !isCanceled) {
                    // Displays the number of seconds to user
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // This gives a 0 to 100 value for the bar. At the start, 45000 / 450 = 100.
                    // Halfway, 22500 / 450 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // After cancel(), onFinish is not called, so a paused or cancelled run never
                    // moves to M8 on its own.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Are notification sounds enabled?
                if (sharedPref.getBoolean("pito", true)) {
                    // Play a sound at the right moment.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Do not do anything if text-to-speech is disabled.
                if(sharedPref.getBoolean("voz", true)) {
                    String input = ejercicioName;
                    ttsManager.initQueue(input);
                }

                progressBar.setProgress(0);
                // finishAffinity() clears this task's stack, so M8 is left as the only screen and
                // Back can't return here.
                Intent mainIntent = new Intent(P8.this, M8.class);
                P8.this.startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //FINISH TIMER

        // Close (X)
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The instance needn't be kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView shareapp = findViewById(R.id.buttonShare);
        shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Set OnClick listener.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String input = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(input);
                }

                // This clears both flags before starting the new countdown, or its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start the count down timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long timeRemaining) {
                        if (!isPaused && !isCanceled) {
                            // Displays the number of seconds to user
                            textView.setText(String.valueOf(timeRemaining / 1000));

                            // This uses the same scale as the first countdown, so the bar
                            // continues from where it stopped.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);

                            // The parameter shadows the field, so the field must be named through
                            // P8.this.
                            P8.this.timeRemaining = timeRemaining;
                        } else {
                            this.cancel();
                        }
                    }

                    // Like the first countdown, this end checks "voz" and "pito" before speaking
                    // and playing the whistle.
                    public void onFinish() {
                        /* RONDA  */
                        if (sharedPref.getBoolean("pito", true)) {
                            // Play a sound at the right moment.
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String input = ejercicioName;
                            ttsManager.initQueue(input);
                        }

                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(P8.this, M8.class);
                        P8.this.startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String input = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(input);
                }

            }
        });

        // Left  (-)
        ImageView buttonL = findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Cancelling, not just pausing, ensures the running countdown stops even though
                // this screen is finishing.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String input = ejercicio0Name;
                    ttsManager.initQueue(input);
                }

                // Only this activity is finished, so screens below it in the stack stay.
                Intent Intent = new Intent(P8.this, M7.class);
                P8.this.startActivity(Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next (+)
        ImageView buttonR = findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled= true;

                if(sharedPref.getBoolean("voz", true)) {
                    String input = ejercicioName;
                    ttsManager.initQueue(input);
                }

                Intent Intent = new Intent(P8.this, M8.class);
                P8.this.startActivity(Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare the Interstitial Ad Before Hand
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The boolean result is not used. The ad is actually loaded by requestNewInterstitial() at
        // the end of onCreate.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Lets load the ad
        requestNewInterstitial();
    }

    /*
     * Life Cycle Methods for the Gif Image
     */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, so the animation is started twice on first
        // launch. It restarts after returning from DetailActCls or the share chooser.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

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

    @Override
    public void onBackPressed(){
        // super is never called, so Back always asks through the dialog instead of leaving.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner(){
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

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }
    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Finalizar Rutina Completa - Abandonar Workout
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside leaves isPaused set. The timer stays stopped until
            // Continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // The stack is cleared first, then Clase6Nivel1Entreno1 is started as the new
                    // entry.
                    finishAffinity();
                    // Workout, Change Activity
                    // EDITAR
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));

                    // AD
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // Show nothing
                    }else
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        //Show nothing
                    }else
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        //Show nothing
                    }else{
                        // Show the interstitial ad
                        mInterstitialAd.show();
                    }
                    // This stops the countdown so its onFinish can't open M8 after the workout is
                    // abandoned.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only closes the dialog. The exercise stays paused until the screen's
                    // own Continuar button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }//FIN Finalizar Rutina Completa - Abandonar Workout

}
