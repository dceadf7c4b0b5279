/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from the
 * app assets, then counts down a fixed 40 seconds on a text label and a progress bar before moving
 * on. Controls set isPaused or isCanceled, and the timer's tick callback answers either flag by
 * cancelling itself. The continue control builds a new timer from the last recorded timeRemaining,
 * and onStop/onStart pass an interrupted countdown along through resumeOnStart. Ads load only when
 * the monthly subscription flag in the private preference file is false. Whistle and voice prompts
 * follow the default preferences "pito" and "voz".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Private preference file holding subscription flags keyed by SKU. Sound and voice options are
     * read from the separate default preferences in prefs.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences prefs;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown. The next onTick sees it and cancels the
     * timer, so counting stops within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left. Like isPaused it makes onTick cancel, and it also keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. It is also the progress divisor: millis / (duration * 10) maps
     * the remaining time onto 0..100.
     */
    private int duration;
    /**
     * Last remaining milliseconds recorded by a running tick, from which the continue control
     * restarts. It holds 0 until a tick has stored a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Preference Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String sku) {
        // A key never saved reads as false, so an unknown SKU counts as not subscribed.
        return getPreferenceObject().getBoolean(sku, false);
    }

    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Mostrar informacion de entrenamiento
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno9(M5.this);
            }
        });

        // Definir datos para el ejercicio actual
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        // Hides ejer11 to ejer15 in the shared exercise layout.
        ejer11=(ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12=(ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13=(ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14=(ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15=(ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image =(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo =(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // The whole GIF is read into memory and handed to the view as bytes. On an IOException
            // nothing is shown, but the screen and timer carry on.
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Mostrar informacion del ejercicio actual
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer5 = (ImageView)findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before opening the details screen. Counting stays stopped on return until
                // the continue control is pressed.
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc",description);
                i.putExtra("gif",gifName);
                i.putExtra("video",videoId);
                startActivity(i);
            }
        });

        // Cargar las preferencias para considerar opciones de sonido y voz; duracion fija del ejercicio
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 40 seconds, which becomes 40,000 ms for the timer.
        duration = Integer.parseInt("40");

        // Desactivar ADS si el usuario tiene una cuenta premium activa
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when true the banner is hidden and never requested;
        // otherwise a banner request is made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // Para cargar el banner AD
            setUpBottomBanner();
        }

        // Mostrar modal al cerrar la rutina
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it at once, so the reference is not needed
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir el link de la app
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link through the system chooser after pausing the countdown.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Controles del ejercicio
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from timeRemaining. Any previous timer is cancelled first so two timers
                // never tick at once, and then a new one with the same tick logic is started.
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared, otherwise the new timer's first tick would cancel it
                // again.
                isCanceled = false;
                long timer = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timer, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40, 25,000 ms left gives 25000 / 400 = 62, and 40,000
                            // ms gives 100, so the bar falls from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself on its next tick instead of
                            // being stopped by the control that paused it.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // check for TTS
                if(prefs.getBoolean("voz",true)) {
                    String ssn_continue = (M5.this.getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(ssn_continue);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the GIF, speaks and sets isPaused. The running tick then cancels,
                // leaving timeRemaining at the last recorded value for continue.
                gifImageView.stopAnimation();
                // check for TTS
                if(prefs.getBoolean("voz",true)) {
                    String ssn_continue = (M5.this.getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(ssn_continue);
                }
                isPaused=true;

            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer cancels and onStop will not mark a resume. P5
                // then opens without a transition and this screen finishes.
                isPaused=true;
                isCanceled=true;
                if(prefs.getBoolean("voz",true)) {
                    String left = M5.this.getResources().getString(R.string.pausa);
                    String back = ejercicioName;
                    // The pause string and the exercise name are joined with no separator between
                    // them.
                    ttsManager.initQueue(left + back);
                }
                Intent i = new Intent(M5.this, P5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left control, but it opens P6 and announces the next exercise name.
                isPaused=true;
                isCanceled = true;
                if(prefs.getBoolean("voz",true)) {
                    String right = M5.this.getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(right + next);
                }
                Intent i = new Intent(M5.this, P6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Cargar la barra de progreso con sus datos
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill drains in the reverse direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the timer starts, since the click handlers and onCountdownFinish all
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Gives 40 * 1000 = 40,000 ms.
        long countdownTime = duration * 1000;

        // Temporizador
        countDownTimer = new CountDownTimer(countdownTime, 100) {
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

        // The interstitial is prepared for every user, but it is shown only from the exit dialog
        // to non-subscribers.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String INTERSTITIAL_AD_UNIT_ID = getResources().getString(R.string.interstitial_ad_unit_id);

        mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each close, so a later show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        // Reuses the continue handler through performClick, including its timer rebuild and spoken
        // prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. A paused or cancelled one stays stopped
        // when the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of finishing. super is not called, so Back
        // alone never leaves this screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cargar la siguiente actividad al terminar el contador de la barra de progreso
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(prefs.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // check for TTS
        if(prefs.getBoolean("voz",true)) {
            String right = M5.this.getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(right + next);
        }
        startActivity(new Intent(this, P6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // Mostrar en pantalla Banner al final como pieza publicitaria
    private AdView mBottomBanner;
    /**
     * Test device identifier added to every banner and interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds a banner request and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // Forwards the activity lifecycle to the banner view.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog, shown as soon as it is constructed; callers pause the countdown
     * themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or an outside tap only dismisses it; the countdown stays paused
            // until continue is pressed.
            dialog2.setCancelable(true);
            // Transparent window background, so only the layout's own shape is visible.
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog2.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar =(ImageView)dialog2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog2.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // Exit opens C5N2E9. Users without the monthly flag also get the interstitial.
                    startActivity(new Intent(getApplicationContext(), C5N2E9.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish keeps the following onStop from setting
                    // resumeOnStart.
                    isCanceled = true;
                    dialog2.dismiss();
                    finish();
                }
            });

            // Presionar boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown does not restart until the continue
                    // control is pressed.
                    dialog2.dismiss();
                }
            });

            // Mostrar modal
            dialog2.show();
        }
    }
}
