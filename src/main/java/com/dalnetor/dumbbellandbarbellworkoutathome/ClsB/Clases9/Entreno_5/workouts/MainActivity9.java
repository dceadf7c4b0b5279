/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF read from assets,
 * counts down 35 seconds with a progress bar and a seconds label, and then moves on to the
 * Pause_10 screen. Buttons never stop a timer directly. They set isPaused or isCanceled, the next
 * onTick sees the flag and cancels its own timer, and the continue button builds a fresh timer
 * from the timeRemaining that the last tick stored. onStop and onStart use the same path to
 * suspend and resume the count while the activity is in the background. Voice and whistle cues
 * follow the default preferences "voz" and "pito", and banner and interstitial ads are shown
 * unless the monthly subscription flag is set in the MyPrfDB store.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Stays null until near the end of onCreate, where it is created before the first timer
     * starts; every use comes from a click or a timer callback that runs later.
     */
    private TTSManager ttsManager = null;


    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Length of the exercise in seconds. It is multiplied by 1000 for the timer length and by 10
     * as the divisor that turns the remaining milliseconds into a percentage.
     */
    private int duration;

    /**
     * Set once in onCreate. Gif, name, description and video are sent to DetailActCls, and the
     * name is also spoken when going back to Pause_9.
     */
    String ejercicioGif;

    String ejercicioName;

    String ejercicioDesc;

    String ejercicioVideo;

    /**
     * Spoken after the "pausa" text whenever the screen moves to Pause_10, either from the right
     * button or when the countdown ends.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Default preferences holding the "voz" and "pito" settings; this is a separate store from the
     * MyPrfDB file that holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Registered as a test device on every AdRequest built for the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // is paused
    private boolean isPaused = false ;
    /**
     * Together with isPaused, read on every tick: if either is true the running timer cancels
     * itself, so a pause takes effect at the next tick, not at the click. Only the continue button
     * clears both flags.
     */
    private boolean isCanceled = false ;
    /**
     * Last millisUntilFinished written by a running tick; the continue button starts its new timer
     * from this value. It is 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes only what the background
     * transition interrupted and never a pause the user chose.
     */
    private boolean resumeOnStart = false;

    //publicidad
    public static final String PREF_FILE = "MyPrfDB"; // nombre
    // method to get the shared preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // method to get the shared preference edit object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // method to get isSubscribe value from the shared preference using key
    // here return type is boolean so i have return false -> if subscribe not available
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a subscription that was never saved counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    // method to set subscribe item value to shared preference using key and value.
    // it accept two parameteres : key(store what) and value(values)
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activa portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName  = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        // Resolved against the assets folder in the block below and also sent as the "gif" extra
        // to the detail screen.
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";

        ejercicioNext = getResources().getString(R.string.man_m1_20);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the view stays
        // without an animation; the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer9);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detalle = (LinearLayout) findViewById(R.id.info);

        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the details screen pauses the count; the user must press the continue
                // button to resume it.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity9.this);


        // Parses a constant, giving 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog pauses the count in the same way as the details screen.
                isPaused = true;
                DialogInfoClase9Entreno5 dialogInfoRutinaLevel4 = new DialogInfoClase9Entreno5(MainActivity9.this);
            }
        });


        //publicidad
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        //desabilita la publicidad según el pago mensual
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Visibility depends on the monthly flag alone. The biyearly and yearly flags are only
            // read after it is true, and they set the same GONE state; when it is false, the
            // banner is loaded instead.
            mBottomBanner.setVisibility(View.GONE);
            //desabilita la publicidad según el pago biyearlyId
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                //desabilita la publicidad según el pago yearlyId
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        ImageView start = (ImageView) findViewById(R.id.continuar);

        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last value written by onTick; the paused timer is
                // cancelled first, so this new timer replaces it.
                final long millisInFuture = timeRemaining;

                // The paused timer has normally cancelled itself already; cancelling it again here
                // stops two timers from both ticking and writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progress = (int) (millisUntilFinished / (duration * 10)); // porcentaje de tiempo restante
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
                };
                countDownTimer.start();
                // "voz" defaults to true, so announcements play unless the user has turned them
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView stop = (ImageView) findViewById(R.id.pausa);

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only isPaused is set, not isCanceled, so the continue button can resume from
                // timeRemaining. The timer keeps ticking until its next onTick sees the flag.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that a tick arriving before finish() takes effect cancels
                // the timer instead of updating the views.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String text2 = ejercicioName;
                    ttsManager.initQueue(text + text2);
                }
                final Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                // Finishing removes this screen from the back stack, so returning from Pause_9
                // does not land here.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);
                }
                final Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                // Same destination and announcement as the natural end of the countdown in
                // onCountdownFinish.
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                // The dialog's continue button only dismisses it, so the count stays paused until
                // the continue button on this screen is pressed.
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the count; it is not resumed automatically when the chooser
                // closes.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotated by 180 degrees, so the bar is drawn mirrored as its value falls toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

// Inicializa y asigna gestor tts
        ttsManager = new TTSManager();
        // Created before the first timer starts; the first announcement comes from a click or from
        // onCountdownFinish.
        ttsManager.init(this);
// cuanta atras
        final long millisInFuture = duration * 1000;
        // Requests a tick every 100 ms. Each tick either updates the views and saves
        // timeRemaining, or cancels this timer when a pause or cancel flag is set.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With a duration of 35 the divisor is 350: 35000 ms gives 100, 17500 ms gives
                    // 50, and under 350 ms gives 0. The label uses integer division, so 34999 ms
                    // shows "34".
                    final int progress = (int) (millisUntilFinished / (duration * 10)); // porcentaje de tiempo restante
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how a pause requested elsewhere actually
                    // stops this timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The count starts as soon as the screen is created, without waiting for a press.
        countDownTimer.start();


// Inicializa el anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, so one can be ready for the next exit from
                // the close dialog.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue listener, which resumes from timeRemaining and plays the sn_weiter
            // announcement if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the count was running; a screen the user had paused stays paused when it
        // comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {



          // Back does not leave directly; it opens the close dialog and pauses the count.
          DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
          gifImageView.stopAnimation();
          isPaused = true;

    }

// al acabar la cuenta atrás pasa al siguiente descanso

    private void onCountdownFinish() {

        // The last tick can leave a small nonzero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless the user has disabled it.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa);
            final String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);
        }

        final Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //0 for no animation
        // Finishing keeps this exercise off the back stack once the rest screen starts.
        finish();
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the banner change nothing on this
        // screen.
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
        if (mBottomBanner != null) {
            // Paired with pause() in onPause and destroy() in onDestroy, which forward the
            // activity lifecycle to the banner.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called once from onCreate and again after every close of the interstitial.
        mInterstitialAd.loadAd(adRequest);
    }

// diálogo cerrar rutina

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // The dialog is built and shown inside the constructor, so callers only need to create
            // an instance and do not keep a reference to it.
            final Dialog myDialog = new Dialog(context);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setCancelable(true);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) myDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) myDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) myDialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    myDialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase9ActivityEntreno5. The interstitial is shown only when the
                    // monthly flag is false; the nested biyearly and yearly reads do not change
                    // that outcome.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno5.class));
            //desabilita la publicidad según el pago mensual
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                //desabilita la publicidad según el pago biyearlyId
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    //desabilita la publicidad según el pago yearlyId
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            } else {
                // enseñar publicidad
                mInterstitialAd.show();
            }
                    // Marks the count as cancelled, so any tick that arrives before finish()
                    // completes cancels the timer instead of running.
                    isCanceled = true;
                    myDialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the count stays paused until the continue button
                    // on the screen is pressed.
                    myDialog.dismiss();
                }
            });
            myDialog.show();
        }
    }
}
