/*
 * Runs one timed exercise screen: it shows a title, an animated GIF read from the app assets, and
 * a countdown with a progress bar and optional spoken cues. Each running CountDownTimer checks the
 * shared isPaused and isCanceled flags. The pause button, the dialogs and the other screens only
 * set these flags, so the timer cancels itself, while the continue button starts a new timer from
 * timeRemaining. When the countdown ends, or the left or right arrow is pressed, the activity
 * opens Pause_8 or Pause_7 and finishes itself. Subscription flags stored in a private preference
 * file decide whether the ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown state lives in fields rather than locals because it is shared by the anonymous
 * listeners, both timers and the lifecycle callbacks.
 */
public class MainActivity7 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It sets the first timer's length, and it also scales the
     * progress: millisUntilFinished / (duration * 10) is the percent of time left, e.g. 17500 /
     * 350 = 50.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused is a stop that can be resumed. isCanceled is set only on the way out of the screen,
     * so a later continue press clears it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    // The preference file name
    public static final String PREF_FILE = "MyPrfDB";
    // Your Share Preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags and is separate
        // from the default preferences that hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // Your Share Preference editable object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // get set item as per your requirement
    public boolean getSubscribeItemValueFromPref(String itemLabel) {
        // A label that was never stored reads as false, so a user counts as not subscribed until a
        // value is saved.
        return getPreferenceObject().getBoolean(itemLabel, false);
    }
    // update the shared preferences
    public void saveSubscribeItemValueToPref(String itemLabel, boolean value) {
        // commit() writes to disk synchronously. Its success result is ignored.
        getPreferenceEditObject().putBoolean(itemLabel, value).commit();
    }

    /**
     * Holds the milliseconds left as of the last active tick. It stays 0 until the first tick, so
     * a continue press before that starts a timer of 0 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a countdown that is still running, so that onStart can
     * restart it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Open sceen on portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // The title and the next-exercise text come from the same string resource, so both spoken
        // cues announce this exercise.
        ejercicioName = getResources().getString(R.string.man_m3_6);//titualar
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);//Descripción
        ejercicioGif = "man_m3_6.gif";//traer gif assets
        ejercicioVideo = "L47_4VQyXho";//traer video
        ejercicioNext = getResources().getString(R.string.man_m3_6);//siguiente ejercicio

        //Imagen Ejercicio
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_03);

        //Traer el Nombre del introEjercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Poner GIF del Ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array before it is handed to the view. If the
            // asset is missing, the IOException is swallowed and the view stays empty.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //REcibir datos
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView equipamiento = (ImageView) findViewById(R.id.ejer7);
        equipamiento.setImageResource(R.drawable.ic_tool_8);

        LinearLayout INFO = (LinearLayout) findViewById(R.id.info);
        INFO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen gets the exercise data through intent extras. Setting isPaused
                // here means onStop will not set resumeOnStart, so on return the GIF restarts but
                // the countdown waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });



        // The default preferences hold the "voz" and "pito" switches, and both read as true when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // This gives 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35") ;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialog = new DialogInfoWeider(MainActivity7.this);
            }
        });


        // ----------- Bottom Smart Banner ------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. The nested checks set the same
        // GONE state again. When the monthly flag is false, the banner loads whatever the other
        // two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        //Btn Iniciar el ejercicio
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer resumes from the last active tick, not from the full duration.
                long durationMillis = timeRemaining;

                // Each press cancels the timer stopped by the pause and starts a new one for the
                // time left.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause and exit buttons stop a timer only by setting isPaused or
                        // isCanceled. The timer shows nothing more and cancels itself at its next
                        // tick, within 100 ms.
                        if (!isPaused && !isCanceled) {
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
                        onCountdownFinish();
                    }
                }.start();

                // The speech goes through ttsManager, which is created later in onCreate. A click
                // cannot arrive before onCreate returns, so the manager always exists here.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }


            }
        });

        //Btn Stop el ejercicio
        final ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                // The running timer keeps ticking until its next onTick sees this flag, so the
                // display may update no more than once after the press.
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving. This stops the timer, and it also keeps
                // onStop from scheduling a resume for an activity that is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speech = getResources().getString(R.string.pausa);
                    String slot2 = ejercicioName;
                    ttsManager.initQueue(speech + slot2);
                }
                Intent myIntent = new Intent(MainActivity7.this, Pause_7.class);
                MainActivity7.this.startActivity(myIntent);
                // Passing 0 for both animations switches off the transition, so the next screen
                // replaces this one without a visible slide.
                overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speech = getResources().getString(R.string.pausa);
                    String slot2 = ejercicioNext;
                    ttsManager.initQueue(speech + slot2);
                }
                // The right arrow opens the same screen that a finished countdown opens.
                Intent myIntent = new Intent(MainActivity7.this, Pause_8.class);
                MainActivity7.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        //Btn Close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the instance is not kept.
                // The countdown is paused while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share text goes to a system chooser. Pausing first means the countdown does
                // not run while the user is in another app.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // After the rotation, a shrinking progress value drains the bar from the opposite end.
        progressBar.setRotation(180); // Rotate 180 degrees
        textView = (TextView) findViewById(R.id.timer);
        // The text-to-speech manager is set up before the first timer starts, so the cues on
        // finish and on the buttons can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown for duration seconds
        long durationMillis = duration * 1000;

        // The first timer has the same tick logic as the one in the continue listener. It starts
        // at once, so the exercise begins as soon as the screen opens.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // -------------- Inters Ads ---------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //Settinge of the ads
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean getLoadedAd = mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    } // onCreate end

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, so the GIF animates on first display.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses the continue logic: a timer from timeRemaining,
            // the GIF restart and the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user already paused stays paused after a stop and start of the
        // screen.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled here at once instead of at its next tick, so nothing runs
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key shows the close dialog instead of finishing at once, and it pauses the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog entirely in its constructor. Dismissing it leaves the
     * countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog dismisses it, the same as the close icon or continue, and
            // the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog
                    .findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog
                    .findViewById(R.id.buttonContinuar);

            //Button Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Button Back main
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list screen is opened first. The interstitial is then shown only when
                    // the monthly flag is false. The nested checks for the other flags do nothing.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Stops the countdown at its next tick. The dialog and this activity are then
                    // closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Button Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is only dismissed here. The timer is not restarted, so the user
                    // must press the continue button on the screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Both timers call this from onFinish, so it runs once for whichever timer reaches zero.
     */
    private void onCountdownFinish() {
        // The bar is cleared here because the last tick can leave a small value above zero.
        progressBar.setProgress(0);

        //pito al pasar al próximo ejercicio
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz al terminar el ejercicio
        if (sharedPref.getBoolean("voz", true) == true) {
            String speech = getResources().getString(R.string.pausa);
            String slot2 = ejercicioNext;
            ttsManager.initQueue(speech + slot2);
        }
        // Finishing here keeps the screens from piling up: each exercise screen replaces itself
        // with the pause screen that follows.
        Intent myIntent = new Intent(MainActivity7.this, Pause_8.class);
        MainActivity7.this.startActivity(myIntent);
        overridePendingTransition(0, 0);
        MainActivity7.this.finish();
    }


    // ----------------- Bottom Banner ---------------------
    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        // Each banner request, like each interstitial request, marks DEVICE_ID as a test device.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed with the activity even while it is hidden.
        // The null checks guard against the view being missing.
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
     * This is called once in onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Shared by both ad request builders in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // ....................... bottom Banner end ..................

} // public end
