/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down a fixed number of seconds on a progress bar and a text readout, and
 * then moves on to the next screen. Pausing works through the shared isPaused and isCanceled
 * flags, which every tick checks: a paused countdown cancels itself, and the continue button
 * starts a fresh countdown from timeRemaining. Spoken cues and a whistle depend on default
 * preferences, and ads are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
    /**
     * Exercise data filled in onCreate from resources; it is passed to the detail screen and
     * spoken in the voice cues.
     */
    String    ejercicioName;
    String    ejercicioDesc;
    String    ejercicioGif;
    String    ejercicioVideo;
    String    ejercicioNext;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences store that holds the subscription booleans keyed by item id; it is
     * separate from the default preferences that hold voz and pito.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it sets the first countdown's length (duration * 1000 ms)
     * and the divisor of the progress scale.
     */
    private int duration;
    // Prefs
    private SharedPreferences sharedPref;
    // Ttspack
    private TTSManager ttsManager = null;
    // Whether the timer should be paused
    private boolean isPaused = false;
    // Whether the timer should be canceled
    private boolean isCanceled = false;
    // Time remaining on the timer
    private long timeRemaining = 0;
    // The countdown currently started, so a new one can replace it
    private CountDownTimer runningTimer = null;
    // Set when onStop paused a running countdown that onStart resumes
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Opens the PREF_FILE store in mode 0 (MODE_PRIVATE) on every call; nothing is cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false for an item id that was never saved, so ads are shown until a purchase is
     * stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    // To save that a particular subscription package has been purchased in preference
    public void saveSubscribeItemValueToPref(String itemId, boolean isPurchased) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(itemId, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and restart the countdown from full.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        // ejercicioNext is the name announced whenever this screen hands over to P14.
        ejercicioNext = getResources().getString(R.string.z52);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource((R.drawable.clases_01));


        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into a byte array; on an IOException the view is left
        // without an animation and the screen carries on.
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource((R.drawable.ic_tool_8));


        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop later runs, resumeOnStart stays
                // false, so the countdown is not resumed on return; the user must tap continue.
                isPaused = true;
                Intent i = new Intent(M13.this, DetailActCls.class);
                // Pasamos el valor titulo a la otra Actividad
                i.putExtra("titulo", titulo1);
                // Pasamos el valor desc a la otra Actividad
                i.putExtra("desc", desc);
                // Pasamos el valor gif a la otra Actividad
                i.putExtra("gif", gif);
                // Pasamos el valor video a la otra Actividad
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        // Default preferences hold voz (spoken cues) and pito (whistle); every read below treats a
        // missing key as true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first countdown runs 40000 ms.
        duration = Integer.parseInt("40");

        //Initiate Buttons
        ImageView button_info = (ImageView) findViewById(R.id.buttonInfoClases);
        button_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses the countdown and the animation before the DC1ActM5 helper is built with
                // this activity, as the other buttons that open something do.
                isPaused = true;
                new DC1ActM5(M13.this);
            }
        });


        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again; otherwise the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //Called when the user clicks continue.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                // Clearing both flags lets the new countdown's ticks update the screen again.
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous countdown keeps two countdowns from both writing
                // timeRemaining and both calling onCountdownFinish.
                if (runningTimer != null) {
                    runningTimer.cancel();
                }
                //Create the timer.
                final CountDownTimer timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long milliseconds) {
                        if (!isPaused && !isCanceled) {
                            //Convert milliseconds to seconds.
                            textView.setText(String.valueOf(milliseconds / 1000));
                            //Calculate the progress
                            // Dividimos por diez (porque estamos dividiendo entre 1000 unidades de milisegundos, cuando la progressbar sera de menor resolucion)
                            int a = (int) (milliseconds / (duration * 10));
                            // Example with duration 40: the divisor is 400, so 40000 ms gives 100,
                            // 20000 ms gives 50 and 399 ms gives 0, and the bar drains from 100 to
                            // 0. The text uses integer division too, so 39999 ms shows 39.
                            progressBar.setProgress(a);
                            //Save the time that's remaining.
                            timeRemaining = milliseconds;
                        } else {
                            // A tick that finds the screen paused or cancelled cancels this
                            // countdown instead of updating it; timeRemaining keeps its last value
                            // for the next continue.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //Do something when the exercise is over

                        onCountdownFinish();

                    }
                };
                timer.start();
                // Stored so that a later continue or onStop can cancel exactly this countdown.
                runningTimer = timer;

                //Read it loud
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume cue is spoken only while voz is on.
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        //Called when the user clicks stop.
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Read it loud
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                // Only sets the flag: the next tick sees it and cancels the countdown, at most
                // about 100 ms later.
                isPaused = true;
            }
        });

        //Button to go back.
        ImageView backButton = (ImageView) findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes any tick that still arrives cancel the countdown, so it
                // cannot reach onCountdownFinish after this screen has already moved on.
                isCanceled = true;
                //Read it loud
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(speech + name);
                }
                // Start intent
                Intent i = new Intent(M13.this, P13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                //Finish current activity
                finish();
            }
        });

        //Button to go next.
        ImageView nextButton2 = (ImageView) findViewById(R.id.right);
        // Same as finishing the countdown early (announces ejercicioNext, opens P14, finishes) but
        // without the whistle.
        nextButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Read it loud
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(speech + name);
                }
                // Start intent
                Intent i = new Intent(M13.this, P14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                //Finish current activity
                finish();
            }
        });

        //Button to stop the program.
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference is kept; the
                // countdown stays paused until the user taps continue.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

         //Button to Share the program.
         ImageView button_share = (ImageView) findViewById(R.id.buttonShare);
         button_share.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 gifImageView.stopAnimation();
                 // Sharing pauses the countdown and the animation like the other buttons, then
                 // offers a plain-text link through the system chooser.
                 isPaused = true;
                 Intent sendIntent = new Intent();
                 sendIntent.setAction(Intent.ACTION_SEND);
                 sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                 sendIntent.setType("text/plain");
                 startActivity(Intent.createChooser(sendIntent, "Share with"));
             }
         });

        //Get the declared xml variables of the progressbar and textview.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //Anti-Rotate progress bar
        progressBar.setRotation(180);

        // textView, progressBar and ttsManager must be assigned before the first countdown starts
        // below, because its ticks write to them; the click handlers above only use them when
        // clicked, after onCreate has returned.
        textView = (TextView) findViewById(R.id.timer);

        // Create text to speech manager
        ttsManager = new TTSManager();
        // The manager is initialised with this activity before any cue can be queued.
        ttsManager.init(M13.this);

        //Create the timer.
        final CountDownTimer timer = new CountDownTimer(duration * 1000, 100) {
            // First countdown over the full duration (40000 ms here); its body matches the one
            // built by the continue button.
            @Override
            public void onTick(long milliseconds) {
                if (!isPaused && !isCanceled) {
                    //Convert milliseconds to seconds.
                    textView.setText(String.valueOf(milliseconds / 1000));
                    //Calculate the progress
                    int a = (int) (milliseconds / (duration * 10));
                    progressBar.setProgress(a);
                    //Save the time that's remaining.
                    timeRemaining = milliseconds;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                //Do something when the exercise is over

                onCountdownFinish();

            }
        };
        timer.start();
        // Recorded so continue and onStop can cancel it; this also keeps runningTimer non-null for
        // onStop.
        runningTimer = timer;

        // Preparar un anuncio intersticial
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        // The interstitial is built here but shown only from the close dialog's exit button.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad after each close leaves one ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready before the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start. If onStop paused a running countdown, clicking
        // continue in code restarts it from timeRemaining and also speaks the resume cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets flagged for resume; one the user already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            runningTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the same confirm dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end point for both countdowns' onFinish: resets the bar, plays the whistle if pito is
     * on, announces the next exercise if voz is on, then moves to P14 and finishes.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Read it loud
        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(speech + name);
        }

        Intent i = new Intent(M13.this, P14.class);
        // Start intent
        startActivity(i);
        overridePendingTransition(0, 0);
        // Finish the activity
        finish();
    }

    //Cargar un banner de anuncios en la parte inferior de la actividad
    private void setUpBottomBanner() {
        // Both ad requests are built the same way, including the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                // En modo productivo, quitar la línea de addTestDevice para que sea un anuncio real
                .build();
        mBottomBanner.loadAd(adRequest);
        // The banner listener's callbacks are empty, so loading events have no effect on the
        // screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                // En modo productivo, quitar la línea de addTestDevice para que sea un anuncio real
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, which pauses, resumes and frees its ad
        // with the screen.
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
     * Confirm-exit dialog; building an instance shows it at once, and its buttons work on the
     * enclosing activity's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btnDialog_Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnDialog_Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnDialog_Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            btnDialog_Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit goes to C1ActM5, shows the interstitial only when the monthly flag is false,
            // and sets isCanceled so leftover ticks cancel before this screen finishes.
            btnDialog_Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainIntent = new Intent(getApplicationContext(), C1ActM5.class);
                    startActivity(mainIntent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // No ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only dismisses the dialog; isPaused stays true, so the countdown resumes
            // only from the continue button.
            btnDialog_Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
