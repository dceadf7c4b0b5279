/*
 * Runs one timed rest-and-prepare step of a workout. It shows the coming exercise's title and
 * looping GIF, counts 50 seconds down on a progress bar and a seconds label, then whistles or
 * speaks and jumps to M6. Pausing works through the isPaused and isCanceled flags, which every
 * tick checks; resuming builds a fresh timer from timeRemaining, the value saved on the last tick.
 * The left and right buttons jump straight to M5 or M6, and the close dialog exits to C7ActN3. The
 * banner and interstitial ads run unless a subscription flag in the MyPrfDB preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The screen's state lives in fields shared by the timer callbacks, the click listeners and the
 * lifecycle methods, so every pause path has to set isPaused before the running timer's next tick.
 */
public class P6 extends AppCompatActivity {
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share and close; the next onTick of the running timer sees it and
     * cancels that timer, freezing timeRemaining at the last tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good (left, right, or exit in the dialog), so onStop
     * does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just the countdowns the
     * user did not pause.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // Test device

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the MyPrfDB file can be read only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so the ads show until a purchase flag is
     * stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // establecer la orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //boton info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // The listener reads gifImageView, which is assigned further down in onCreate; that is
        // fine because a click can only come after onCreate has returned.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases7Nivel3 dialogInfo = new DialogInfoClases7Nivel3(P6.this);
            }
        });

        // ejercicio0Name is what the left button announces; ejercicioName is the title, and it is
        // spoken on finish and by the right button.
        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";


        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. On IOException the error is
        // swallowed and the view stays empty, while the timer still runs.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejercicios = findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon red and keeps its alpha shape.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //Imagen del ejercicio
        ImageView rutinaImagen = findViewById(R.id.image);
        rutinaImagen.setImageResource(R.drawable.clases_07);

        // These final copies hold the values at this moment for the info listener, which passes
        // them as extras to DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        //informacion del ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P6.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });
        //barra de publicidad
        // Look up the AdView as a resource and load a request.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly key is true; the nested checks set the same GONE
        // state. When the monthly key is false, the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // yearlyPurchased
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // setup bottom banner
            setUpBottomBanner();
        }
        //titulo
        TextView titulo = findViewById(R.id.textPausa);
        titulo.setText(R.string.preparate);

        //progressbar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; 50 gives sDuration = 50000 ms.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction, so it drains from the other side
        // as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // initialize TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long sDuration = duration * 1000;
        // Ticks come every 100 ms. Each tick shows whole seconds (49999 ms shows 49) and sets
        // progress = millis / (duration * 10), which is millis / 500: 50000 ms gives 100 and 25000
        // ms gives 50.
        countDownTimer = new CountDownTimer(sDuration, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // The pause is noticed here on the next tick, not at the click, so up to one
                    // tick interval passes before the timer stops.
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" settings default to true when they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                //limpiamos progressbar
                progressBar.setProgress(0);

                //setting the intent and starting the activity
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                (P6.this).overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so M6
                // starts on a cleared back stack.
                finishAffinity();
            }
        }.start();

        // cerrar rutina
        ImageView atras = findViewById(R.id.buttonClose);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows at once; stopping the GIF and pausing lets the timer stop on
                // its next tick while the user decides.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the countdown from running out while the
                // user is sharing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textVoz);
                }
                // This handler also serves as the resume routine, since onStart calls performClick
                // on it after an automatic pause.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick with a new timer; the previous one is
                // cancelled first.
                long oldTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(oldTimeRemaining, 100) {

                    // These callbacks repeat the first timer's, with the same progress formula
                    // based on the full duration, so the bar goes on from where it stopped and
                    // does not rescale.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        //limpiamos progressbar
                        progressBar.setProgress(0);

                        //setting the intent and starting the activity
                        Intent i = new Intent(P6.this, M6.class);
                        startActivity(i);
                        (P6.this).overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing keeps timeRemaining as it is; the timer stops on its next tick, and
                // continuar resumes from that value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textVoz);
                }

            }
        });

        // boton left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled makes any tick still pending cancel the timer and stops
                // onStop from arranging a resume after finish().
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textVoz2 = ejercicio0Name;
                    ttsManager.initQueue(textVoz2);
                }
                //setting the intent and starting the activity
                Intent i = new Intent(P6.this, M5.class);
                startActivity(i);
                (P6.this).overridePendingTransition(0, 0);
                // finish() closes only this activity; M5 takes its place without a transition
                // animation.
                finish();
            }
        });

        // boton right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textVoz2 = ejercicioName;
                    ttsManager.initQueue(textVoz2);
                }
                //setting the intent and starting the activity
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                (P6.this).overridePendingTransition(0, 0);
                // This leaves for M6 the same way onFinish does and speaks the same name, but it
                // skips the whistle and uses finish() in place of finishAffinity.
                finish();
            }
        });

        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time an ad is closed a new one is requested, so the next exit has one ready to
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // This loads the first interstitial while the countdown runs, ahead of any exit through
        // the dialog.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate; there resumeOnStart is still false, so only the GIF
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated tap on continuar clears the flags, announces the resume when voice is
            // on, and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one the user paused
        // stays paused after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // pausa boton retorno
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the same way the
        // close button does.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // =============================== Bottom  Banner ================================
    //sets up the bottom banner

    private void setUpBottomBanner() {
        // The request is tied to the DEVICE_ID constant and loads into the banner found in
        // onCreate; both listener callbacks are empty.
        final AdRequest bottomNewAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomNewAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when hidden, so these checks guard only
        // against the view lookup returning null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // =============================== Interstitial ================================
    private void requestNewInterstitial() {
        // Each call builds a new request; it is called from onCreate and again from onAdClosed.
        final AdRequest newAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(newAdRequest);
    }

    /**
     * The dialog is built and shown entirely in the constructor; callers create it with new and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses the dialog; like continuar in the
            // dialog, this leaves isPaused true, so the countdown stays stopped until the
            // on-screen continue button is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task's activities and opens C7ActN3. The interstitial is shown
                    // only when the monthly key is false, and isCanceled keeps onStop from
                    // arranging a resume.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // do nothing for all no ads
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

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

}
