/*
 * Runs one timed exercise screen. It shows the exercise's title and an animated GIF read from
 * assets, counts down 20 seconds with a text readout and a progress bar, and speaks or whistles
 * cues depending on the "voz" and "pito" preferences. Pause, resume and cancel work through the
 * shared isPaused, isCanceled and timeRemaining fields: each tick of the active CountDownTimer
 * checks both flags and cancels itself when either is set, and otherwise records the time left so
 * the resume button can build a new timer from it. Subscription flags in a separate preferences
 * file decide whether a banner ad loads and whether an interstitial shows when the routine is
 * left.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.Clase6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.DialogInfoClases6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file holding the subscription flags, kept apart from the default shared
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Every onTick reads isPaused and isCanceled, so setting either one makes the running timer
     * cancel itself at its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick while running. It stays 0 until the first tick and is the
     * start time for any resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds, also used as the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that was never saved reads as false, so that plan counts as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for the whole exercise.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The animation and the countdown are paused before the info dialog is built; the
                // dialog object is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno13 dialog = new DialogInfoClases6Nivel2Entreno13(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        ImageView imagenEjercicio = (ImageView)findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // If the asset cannot be read, the IOException is swallowed, the GIF view gets no bytes
        // and no animation starts.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout txtInfo = (LinearLayout) findViewById(R.id.info);
        txtInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // The detail screen gets the exercise's name, description, GIF asset name and
                // video id under these four extra keys.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //EJER
        ImageView ig_ejer8 = (ImageView)findViewById(R.id.ejer8);
        ig_ejer8.setImageResource(R.drawable.ic_tool_8);


        //SOUND
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

        //DURACION (segundos)
        String durationString = "20";
        // Parses "20" to 20 seconds, the length of this exercise.
        duration = Integer.parseInt(durationString);

        // INICIO SUBS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true, the banner is hidden and the
        // nested checks set the same state again. When it is false, the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        // INICIAR TEMPORIZADOR
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from the pause point by building a fresh timer that starts at timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking against the
                    // same fields at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(final long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to a 0–100 scale. With duration 20 the divisor
                            // is 200, so 20000 ms gives 100, 10000 ms gives 50 and 150 ms gives 0.
                            int diff = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(diff);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping here leaves timeRemaining at the last running value, so a
                            // later resume continues from it.
                            this.cancel();
                        }
                    }

                    public void onFinish() { onCountdownFinish(); }

                };
                countDownTimer.start();

                // Voice cues are on by default; only a stored false for "voz" silences them.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // PAUSA TEMPORIZADOR
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing sets the flag only. The running timer notices it at its next tick and cancels
        // itself.
        pausa.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // ir a Entrenamiento Anterior
        final ImageView atras = (ImageView) findViewById(R.id.left);
        // Goes back to P15 without a transition animation and closes this screen. Setting
        // isCanceled first makes any tick that still arrives cancel the timer.
        atras.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAnterior = getResources().getString(R.string.pausa);
                    // The spoken text is the "pausa" string followed directly by the exercise
                    // name, with no separator added.
                    ejercicioAnterior += ejercicioName;
                    ttsManager.initQueue(ejercicioAnterior);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ir a Entrenamiento siguiente
        final ImageView siguiente = (ImageView) findViewById(R.id.right);
        // The forward button is hidden on this screen, so only backward navigation stays among the
        // arrows.
        siguiente.setVisibility(View.GONE);

        //cerrar Entrenamiento
        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building DialogCerrarRutina shows the exit dialog at once. The timer is paused
                // while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir Entrenamiento
        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store listing through the system chooser. The exercise
                // is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //PROGRESO TIEMPO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the other side as progress falls
        // toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 seconds gives 20000 ms with a tick every 100 ms. This timer starts counting down as
        // soon as the screen is created, without waiting for a button.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(final long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int diff = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(diff);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() { onCountdownFinish(); }

        };
        countDownTimer.start();

        // ANUNCIO TRAS ENTRENAMIENTO
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial closes, a new one is loaded so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load so an ad can be ready by the time the user leaves.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ties the GIF animation to visibility: it starts in onStart and stops in onStop.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    // BOTON PARA VOLVER
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the exercise.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOGO PARA ALERTA CERRAR ICON
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less, cancelable dialog on a transparent background. The
         * constructor does all the work, so callers do not keep the instance.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogCerrarButton  = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogSalirRutina  = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogContinuar  = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the Continuar button only dismiss the dialog. Neither clears
            // isPaused, so the countdown stays paused until the resume button is tapped.
            dialogCerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialogSalirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops this screen's timer, and the screen is finished below.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false. Otherwise the
                    // nested lookups run but their results are not used.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            dialogContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.show();

        }
    }

    // COUNT DOWN FINISH
    private void onCountdownFinish() {
        // Sets the end state: empty progress, the "end" text and a stopped animation. Then a
        // whistle and a spoken cue play, each unless its preference is stored as false.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    // anuncios
    private void requestNewInterstitial() {
        // Each load uses a new request that registers the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(M15.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // INICIO bottombanner
    private void setUpBottomBanner() {
        // Loads the banner for users without the monthly flag. Both listener callbacks are empty.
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

    // REANUDAR, PAUSA Y DESTRUIR BANNER
    @Override
    public void onResume() {
        super.onResume();
        // The banner is touched only when it is non-null. It is pausing and resuming with the
        // activity here.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // countDownTimer is always assigned in onCreate, so it is non-null here. Cancelling it
        // keeps ticks from reaching this screen's views after it is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }





}
