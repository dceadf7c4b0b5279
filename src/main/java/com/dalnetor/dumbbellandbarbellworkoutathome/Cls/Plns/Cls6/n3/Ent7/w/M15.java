/*
 * Runs one timed exercise screen with a fixed 40-second countdown that drives a seconds label, a
 * progress bar and a looping GIF loaded from assets. Buttons pause or resume the countdown, open
 * details or dialogs, go back to the previous step, or ask whether to quit. Pausing and quitting
 * only set the isPaused and isCanceled flags; the running timer checks them on each tick and
 * cancels itself, while timeRemaining keeps the last value so a resume can restart from it. Two
 * preference stores are read: the "MyPrfDB" file holds subscription flags that decide whether
 * banner and interstitial ads appear, and the default store holds the "voz" and "pito" switches
 * for speech and whistle. Ads, timer and speech are all set up in onCreate, and the timer is
 * cancelled in onDestroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the private preference file where the subscription flags are read and written,
     * separate from the default store held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;
    /**
     * Read on every timer tick; setting it to true makes the running timer cancel itself on its
     * next tick, with timeRemaining left at the last ticked value.
     */
    private boolean isPaused = false;
    /**
     * Checked on each tick alongside isPaused; set by the back-to-previous and quit paths, and
     * cleared again when continuar is pressed.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, and the start value for the timer that continuar
     * creates. It is 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag has never been stored, so a user without saved subscription data
     * is treated as not subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String SubsName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(SubsName, false);
    }

    public void saveSubscribeItemValueToPref(String SubsName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SubsName, value);
        // commit writes synchronously on the calling thread, so the value is on disk once this
        // returns.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bloquear rotacion a portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btninfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        assert btninfoClases != null;
        btninfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the timer through the flag before the info dialog is
                // built, so the countdown does not run on behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno7 infoClases = new DialogInfoClases6Nivel3Entreno7(M15.this);

            }
        });

        // variables globales
        this.ejercicioName = getResources().getString(R.string.z99);
        // Name, description, GIF asset file and video id are passed together to the detail screen
        // and also used for the title and the spoken pause message.
        this.ejercicioDesc =getResources().getString(R.string.Desc_z99);
        this.ejercicioGif = "z99.gif";
        this.ejercicioVideo = "eEH107-AsGI";


        // Of the exercise indicator views, ejer11 to ejer15 are hidden and ejer10 gets a tool icon
        // below; ejer8 and ejer9 are left as the layout has them.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        assert ejer11 != null;
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        assert ejer12 != null;
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        assert ejer13 != null;
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        assert ejer14 != null;
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        assert ejer15 != null;
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);

        assert titulo != null;
        titulo.setText(ejercicioName);

        ImageView portada = (ImageView) findViewById(R.id.image);
        assert portada != null;
        portada.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The asset is read fully into a byte array because GifImageView takes raw GIF bytes.
            // If the file cannot be opened, the exception is swallowed and the screen runs without
            // animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies fix the values handed to the detail screen at this point for the click
        // listener below.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        assert info != null;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // The detail screen receives the texts under the keys titulo, desc, gif and video,
                // and the timer stays paused while it is open.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView herramienta = (ImageView) findViewById(R.id.ejer10);

        assert herramienta != null;
        herramienta.setImageResource(R.drawable.ic_tool_8);


        // Default preferences hold the speech and whistle switches, both read with a default of
        // true, so sound is on until the user turns it off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. It sets the starting time and is also the divisor that
        // scales remaining milliseconds to the progress value.
        duration = 40;
        // BOTTOM BANNER ADMOD

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // checks set the same visibility again. When it is false, setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }
        // BOTTOM BANNER ADMOD

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        assert continuar != null;
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Iniciar o reanudar el temporizador
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still running, so pressing continuar twice never leaves two
                // timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved timeRemaining rather than from the full duration, so a
                // pause at 23.4 s left resumes at 23.4 s. After the countdown has finished, it
                // restarts from the last ticked value.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: remaining ms divided by duration*10
                            // gives a value of 100 at the full 40000 ms and 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is spoken through ttsManager, which is initialised further down in
                // onCreate; clicks only arrive after onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz_continuar);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        assert pausa != null;
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz_pausa);
                }
                // Stopping is deferred to the timer itself: the next tick sees the flag, cancels,
                // and leaves timeRemaining unchanged for continuar.
                isPaused = true;
            }
        });

        ImageView previous = (ImageView) findViewById(R.id.left);
        assert previous != null;
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick even though
                // this activity is about to finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);

                    ttsManager.initQueue(pausa + ejercicioName);
                }

                // Moves to the P15 screen with no transition animation, then finishes this one so
                // it is not left on the back stack.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        assert next != null;
        // The forward button is hidden, so on this screen the only ways to leave are back to P15
        // or the quit dialog.
        next.setVisibility(View.GONE);

        ImageView btnclose = (ImageView) findViewById(R.id.buttonClose);
        assert btnclose != null;
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The quit dialog shows itself from its constructor. The GIF and timer are paused
                // while it is open, and pressing its continue button does not resume them.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView btnshare = (ImageView) findViewById(R.id.buttonShare);
        assert btnshare != null;
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text store link through the system chooser, and pauses the
                // workout first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // progressBar and textView must be looked up before the first timer starts below, because
        // its onTick writes to both of them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        assert progressBar != null;
        // Rotating by 180 degrees mirrors the bar, so as the progress value falls it empties from
        // the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // voz

        ttsManager = new TTSManager();
        // Initialised before the first timer starts, because onCountdownFinish speaks through
        // ttsManager.
        ttsManager.init(this);

        // Convertir la duración a milisegundos
        long totalDuration = (duration) * 1000;



        // Configurar el temporizador con un intervalo de 100 milisegundos (0,1 segundos)
        int interval = 100; // 100 milisegundos = 0,1 segundos
        // First run with 40 s: totalDuration is 40000 ms and ticks come every 100 ms. With 20000
        // ms left the label shows 20 and progress is 20000/400 = 50; with 19999 ms left integer
        // division shows 19.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(totalDuration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only when the timer runs out; a cancel caused by the pause or quit flags
            // does not lead here.
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // AdMOB Fullscreen Ads

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loaded = mInterstitialAd.isLoaded();
        // Reloads a fresh ad each time one is closed, so a later quit can show another.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, started here so an ad may be ready by the time the user quits.
        requestNewInterstitial();
        // AdMOB Fullscreen Ads
    } // onCreate

    /**
     * Restarts only the GIF; isPaused is left as it is, so a paused timer stays paused until
     * continuar is pressed.
     */
    @Override
    protected void onStart() { // 1. onStart
        super.onStart();
        // ui
        gifImageView.startAnimation();
    }

    protected void onStop() { // 2. onStop
        super.onStop();
        // ui
        gifImageView.stopAnimation();

    }

    /**
     * Back does not leave at once: it pauses everything and asks through the same quit dialog as
     * the close button.
     */
    public void onBackPressed() {
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit confirmation from its constructor. Callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just as the close and continue
            // buttons do, leaving the workout paused.
            dialogCerrarRutina.setCancelable(true);
            // A transparent window background lets the dialog layout supply its own shape.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout overview first, then, when the monthly flag is false,
                    // shows the interstitial over it, and finally finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the running timer on its next tick. This activity is then finished.
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });


            dialogCerrarRutina.show();
        }
    }

    /**
     * Resets the bar and label to their end state and stops the GIF, then plays the whistle and
     * speaks the end text, each only if its preference is on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Reproducir el sonido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz_end = getResources().getString(R.string.end);
            ttsManager.initQueue(voz_end);
        }
    }
    // AdMOB Fullscreen Ads

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device, and the resulting ad loads in the
        // background.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // AdMOB Fullscreen Ads

    // BOTTOM BANNER ADMOD

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and has empty callbacks, so banner events have no
        // effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // BOTTOM BANNER ADMOD

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a banner field that was never assigned; when the monthly flag
        // hides the banner, it is still resumed here and paused in onPause.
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
        // The field always holds a timer here, since onCreate assigns one; cancelling it stops any
        // further ticks into views that are being torn down.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
// BOTTOM BANNER ADMOD
}// AppCompatActivity
