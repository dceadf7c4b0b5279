/*
 * Runs one timed exercise screen. It shows a title, a GIF read from assets, and a 35-second
 * countdown with a progress bar, and it speaks cues through TTSManager when the "voz" key allows.
 * All button handlers and timer callbacks share two booleans, isPaused and isCanceled. Handlers
 * only set them, and the running CountDownTimer cancels itself on its next tick when either is
 * true. Continuar builds a new timer from the saved timeRemaining, so pause and resume work by
 * stopping and recreating timers. Subscription flags in a private preference file decide whether
 * the bottom banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both ad requests, so the matching device is served test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set by every handler that interrupts the exercise. A running timer checks it on each tick
     * and stops itself, and only Continuar clears it.
     */
    private boolean isPaused;
    /**
     * Set when the exercise is abandoned from the left button or the dialog's exit button. Like
     * isPaused it stops the timer on its next tick, but both paths that set it also finish the
     * activity.
     */
    private boolean isCanceled;
    /**
     * Exercise length in seconds. It is used only as the divisor in the progress formula; the
     * timers get their lengths from their own literal or from timeRemaining.
     */
    private int duration;
    /**
     * Milliseconds left, written on every accepted tick. Continuar starts the replacement timer
     * from this value, so it is the only record of progress across a pause.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Default shared preferences, read for the "voz" and "pito" keys, both defaulting to true.
     * "voz" gates every TTS call in this class and "pito" gates the whistle.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    // preference constants
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Opens the separate preference file PREF_FILE in mode 0 (private). It holds subscription
     * flags keyed by sku, apart from the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a sku that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return this.getPreferenceObject().getBoolean(sku, false);
    }
    /**
     * commit() writes synchronously and returns after the value is persisted, so a read right
     * after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        this.getPreferenceEditObject().putBoolean(sku, value).commit();
    }
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //-------
        ejercicioName = getResources().getString(R.string.barra_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_5);
        // An asset path, not a resource id. The same string is also sent to the detail screen as
        // the "gif" extra.
        ejercicioGif = "barra_m9_5.gif";
        ejercicioVideo = "pSS4m5o-L2o";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView ImImage = (ImageView) findViewById(R.id.image);
        ImImage.setImageResource(R.drawable.clases_b_09);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to GifImageView as bytes. If the asset
        // cannot be opened or read, the exception is dropped, the view shows no animation, and the
        // countdown still runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titName =  ejercicioName;
        final String descName =  ejercicioDesc;
        final String gifName =  ejercicioGif;
        final String videoName =  ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the exercise. The GIF stops now, and the
                // countdown stops itself on its next tick because isPaused is true. Only Continuar
                // resumes it after returning.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titName);
                intent.putExtra("desc", descName);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                MainActivity24.this.startActivity(intent);
            }
        });

        // -------
        ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, so duration is always 35. The first timer below uses its own copy
        // of the literal, so changing one without the other makes the progress bar disagree with
        // the clock.
        duration = Integer.parseInt("35");

        // Botón Flotante - Info
        ImageView infoEjer = (ImageView) findViewById(R.id.buttonInfoClases);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the construction happens here; the reference is not kept.
                DialogInfoClase9Entreno6 dialog = new DialogInfoClase9Entreno6(MainActivity24.this);
            }
        });

        //--------------------------------------------------------------------------------Prime
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks just hide it again. When it is false an ad is
        // requested, even if the yearly flag is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Ocultamos el banner.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Ocultamos el banner.
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Ocultamos el banner.
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            //-----
            setUpBottomBanner();
        }
        //--------------------------------------------------------------------------------Prime

        // Botón Flotante - Continuar
        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume path. Both flags are cleared first so the new timer's ticks are accepted.
                // Any existing timer is cancelled so two timers never write timeRemaining at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field, so the new timer is sized from the last accepted
                // tick. For example, pausing with 12400 ms left gives a new timer of 12.4 s.
                long timeRemaining = MainActivity24.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 100 steps. A duration of 35 gives a divisor
                            // of 350, so 35000 ms shows 100, 17500 ms shows 50, and anything under
                            // 350 ms shows 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity24.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state stops this timer from inside its own
                            // tick. Pausing relies on this rather than on cancelling the timer
                            // from the handler.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        // Botón Flotante - Pausa
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Set after the voice cue is queued. The timer then stops on its next tick, within
                // about 100 ms.
                isPaused = true;
            }
        });

        // Botón Flotante - Izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer stops before the activity finishes. The
                // next screen opens with no transition animation because
                // overridePendingTransition(0, 0) follows startActivity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str1 = getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;
                    // The spoken text is the "pausa" string followed directly by the exercise
                    // name, with no separator added here.
                    ttsManager.initQueue(str1 + str2);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity24.this.finish();
            }
        });

        // Botón Flotante - Derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        // The right button is hidden, so this screen offers no forward navigation.
        right.setVisibility(View.GONE);

        // Botón Flotante - Share
        ImageView shareRutina = (ImageView) findViewById(R.id.buttonShare);
        shareRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the exercise like the info buttons do. The shared text is a fixed
                // URL string, and the chooser title is a fixed English literal.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Botón Flotante - Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same close confirmation as the back key; the dialog builds and shows itself in
                // its constructor.
                DialogCerrarRutina cuadro_dialogo_cerrar_rutina = new DialogCerrarRutina(MainActivity24.this );
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised after the listeners are registered. No click is lost, because clicks are
        // delivered only after onCreate returns, and every speaking handler needs this object.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s in milliseconds, ticking every 100 ms. This first timer starts as soon as the
        // screen is created, with both flags still at their default of false.
        long timeInMills = Integer.parseInt("35") * 1000;
        countDownTimer = new CountDownTimer(timeInMills, 100) {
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

        // Intersticial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading on close keeps a fresh ad ready for any later show.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused. The
        // countdown stays stopped until Continuar.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the close confirmation and pauses; leaving
        // happens only through the dialog's exit button.
        DialogCerrarRutina cuadro_dialogo_cerrar_rutina = new DialogCerrarRutina(MainActivity24.this );

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro de dialogo - Cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Builds and shows the confirmation dialog entirely in the constructor, so creating an
            // instance is the whole call. As an inner class it uses the activity's fields and
            // methods directly.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A black drawable with alpha 0 makes the window background fully transparent, so only
            // the dialog layout itself is visible.
            final Drawable d = new ColorDrawable(Color.BLACK);
            d.setAlpha(0);
            dialog.getWindow().setBackgroundDrawable(d);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView aceptar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both only dismiss. The exercise stays paused
            // until Continuar is pressed on the main screen.
            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit path: opens Clase13ActivityEntreno13 and shows the interstitial only
                    // when the monthly flag is false, since the nested branches do nothing. It
                    // then marks the exercise cancelled, dismisses the dialog and finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when a timer reaches zero. It resets the bar, shows the end text and stops the GIF,
     * then plays the whistle and speaks the end text if "pito" and "voz" allow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String endText = getResources().getString(R.string.end);
            ttsManager.initQueue(endText);
        }
    }

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)

                .build();

        // Loading is asynchronous; the result is used only when show() is called from the exit
        // dialog.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd and both callbacks are empty, so it has no effect.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }


    //---------------------------------------------------------------------------- b----------------
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner view exists even when a subscription hid it, so it is paused and resumed
        // either way.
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so its callbacks do not touch views of a destroyed activity.
        // Only the latest timer is referenced here; Continuar already cancelled any earlier ones.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
