/*
 * A timed exercise screen shows one exercise's title, an animated GIF from assets and a 25-second
 * circular countdown that starts as soon as the screen is created. The pause, continue, back and
 * close handlers do not stop the timer directly; they set the isPaused and isCanceled flags, and
 * each timer's onTick cancels itself once it sees either flag. Continue then builds a new timer
 * from timeRemaining, which only running ticks update. Subscription flags kept in a private
 * preferences file decide whether the banner and interstitial ads load, and the default
 * preferences decide whether voice prompts and the end whistle play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity owns the timer, the text-to-speech manager and both ad objects for as long as the
 * screen lives, and releases the timer and banner in onDestroy.
 */
public class M15 extends AppCompatActivity {

    //variables necesarias
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default preferences that hold the "voz" and "pito" switches; the handlers read them on every
     * click, so changes made on other screens take effect.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in whole seconds; it sets the starting milliseconds and the divisor that
     * turns milliseconds into progress.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, the info screen, share and the close dialog; cleared only by continue.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a running timer cancels itself instead of writing to
     * the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Only one timer is kept at a time, because continue cancels this one before it replaces it.
     */
    private CountDownTimer countDownTimer;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Name of the preferences file that holds the subscription flags, kept apart from the default
     * preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored purchase is treated as unsubscribed
     * and shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes to storage synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so a rotation never recreates the activity and starts a second fresh
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_76);
        ejercicioDesc = getResources().getString(R.string.Desc_est_76);
        // File name of the GIF in the assets folder; it is read below and also passed to the
        // detail screen.
        ejercicioGif = "est_76.gif";
        ejercicioVideo = "9NuI7mUyGW8";

        // The layout is shared with other exercises, so icon slots 8 to 15 are removed and only
        // the slots up to 7 keep their space.
        ejer8 = (ImageView)this.findViewById(R.id.ejer8);
        ejer8.setVisibility(ImageView.GONE);

        ejer9 = (ImageView)this.findViewById(R.id.ejer9);
        ejer9.setVisibility(ImageView.GONE);

        ejer10 = (ImageView)this.findViewById(R.id.ejer10);
        ejer10.setVisibility(ImageView.GONE);

        ejer11 = (ImageView)this.findViewById(R.id.ejer11);
        ejer11.setVisibility(ImageView.GONE);

        ejer12 = (ImageView)this.findViewById(R.id.ejer12);
        ejer12.setVisibility(ImageView.GONE);

        ejer13 = (ImageView)this.findViewById(R.id.ejer13);
        ejer13.setVisibility(ImageView.GONE);

        ejer14 = (ImageView)this.findViewById(R.id.ejer14);
        ejer14.setVisibility(ImageView.GONE);

        ejer15 = (ImageView)this.findViewById(R.id.ejer15);
        ejer15.setVisibility(ImageView.GONE);


        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //imagen superior de la clase
        ImageView imageView = (ImageView) this.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_10);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory before it is handed to the view. If the file cannot
        // be opened, the view keeps no image and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies of the exercise fields as they stand now, captured by the info click
        // handler below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the countdown. When the user returns, onStart restarts
        // the GIF, but the timer stays stopped until continue is pressed.
        LinearLayout detalles = (LinearLayout) this.findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                //obtenemos las settings del usuario antes de cualquier activity
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                Intent detalles = new Intent(M15.this, DetailActCls.class);

                detalles.putExtra("titulo", title);
                detalles.putExtra("desc", desc);
                detalles.putExtra("gif", gif);
                detalles.putExtra("video", video);

                M15.this.startActivity(detalles);
            }
        });

        //iconos mostrando el material a utilizar sobre el ejercicio
        ImageView ejer7 = (ImageView) this.findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        //obtenemos las settings del usuario antes de cualquier activity
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 25 seconds gives 25000 ms for the first timer.
        duration = Integer.parseInt("25");

        //banner inferior
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // biyearly and yearly flags hold; when it is false the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //sin suscripción: cargamos el banner
            setUpBottomBanner();
        }


        //empieza la accion, cronometro
        //boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining. Any earlier timer is cancelled first, so two timers never
        // tick at once and both write timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 250, so 25000 ms gives progress 100 and 12500 ms
                            // gives 50; the label shows 12 because the seconds division rounds
                            // down.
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
                };
                countDownTimer.start();
                // A missing "voz" key counts as on, so voice prompts play by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utteranceId);
                }
            }
        });

        //boton pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utteranceId);
                }
                // The flag is set after the spoken prompt is queued; the running timer cancels
                // itself on its next 100 ms tick and leaves timeRemaining at the last value it
                // stored.
                isPaused = true;
            }
        });

        //btn atras
        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are set so the current timer cancels itself. The "pausa" string and the
        // exercise name are spoken joined with no separator, then the P15 screen opens with no
        // transition animation and this one finishes.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pause+ejercicio);
                }

                Intent intent = new Intent(M15.this, P15.class);
                M15.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //btn siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        // This screen offers no way forward to another exercise, so the next button is hidden.
        right.setVisibility(View.GONE);


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses; the countdown stays paused even if the dialog is
        // dismissed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the session, then sends a plain-text store link through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                M15.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //cronometro cir
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes the draining progress run from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //tts
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long durationMillis = duration * 1000;

        // The first run starts at once with 100 ms ticks. It follows the same pause and cancel
        // rules as the timer built by continue.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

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

        };
        countDownTimer.start();


        // The interstitial is only loaded here; it is shown from the exit dialog. After each close
        // a new one is requested, so one is ready for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //inicia el gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the screen, including after a stop from a pause.
        gifImageView.startAnimation();
    }

    //para el gif
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //muestra el dialogo de cerrar rutina y pausa
    @Override
    public void onBackPressed() {
        // The back key never leaves directly; it opens the same exit dialog as the close button
        // and pauses the session.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //accion al terminar cuenta atras
    private void onCountdownFinish() {
        // Runs only when a timer reaches zero without being cancelled. It zeroes the bar, shows
        // the end text and stops the GIF.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        //silbato al finalizar
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String utteranceId = getResources().getString(R.string.end);
            ttsManager.initQueue(utteranceId);
        }
    }

    /**
     * Each request registers DEVICE_ID as a test device through addTestDevice.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The load starts before the listener is attached. The listener only passes both events on to
     * the base class.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);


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
        // The banner is paused and resumed together with the activity, and the null check keeps
        // these callbacks from touching a banner that was never looked up.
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
        // Stops the current timer so no tick or finish callback runs against this screen's views
        // after it is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Building an instance is enough to display the dialog, because the constructor shows it.
     * Callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also closes the dialog; like the close icon and continue,
            // this leaves the session paused.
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

            // Opens C10Act, shows the interstitial only when the monthly flag is false, then ends
            // this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), C10Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // The running timer stops on its next tick. The dialog is then dismissed and
                    // this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown starts again when the on-screen continue
            // button is pressed.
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
