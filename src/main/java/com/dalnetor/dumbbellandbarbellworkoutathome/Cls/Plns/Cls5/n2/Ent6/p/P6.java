/*
 * Runs one timed exercise screen. It shows a title and an animated GIF read from assets, counts
 * down 40 seconds on a rotated progress bar and a seconds label, and then whistles or speaks
 * according to settings before it moves on to M6. Every control stops the countdown through the
 * shared isPaused and isCanceled flags, which the running timer checks on each tick. The timer
 * records timeRemaining on each tick so that continue can rebuild it from the same point. onStop
 * and onStart use resumeOnStart to carry a running countdown across the screen leaving view. Ads
 * are displayed only when the stored monthly flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Added to every ad request built here, so that device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the preferences file that holds the subscription flags; the whistle and voice
     * settings come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Opens PREF_FILE with mode 0, the private mode, on each call; nothing is cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription id counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        return getPreferenceObject().getBoolean(name, false);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String name, boolean value) {
        getPreferenceEditObject().putBoolean(name, value).commit();
    }

    /**
     * Created and initialized in onCreate, then used for every spoken cue: exercise names, pause
     * and continue.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Full countdown length in seconds. Both timers also use it as the progress scale, so a
     * resumed timer keeps the scale of the original one.
     */
    private int duration;
    /**
     * Controls only set this flag. The timer cancels itself on the next tick that sees it, so it
     * stops lazily.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or closing the routine. Continue clears it, and onStop
     * skips its resume logic while it is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes a countdown that going
     * out of view interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and sets isPaused, so the countdown halts on its next tick before
                // the info dialog opens.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(P6.this);
            }
        });

        //Ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z28);

        //Colocar Nombre del ejercicio en el titulo
        ejercicioName = getResources().getString(R.string.z11);
        //DESCRIPCION DEL EJRCICIO
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        //Nombre del gif a reproducir
        ejercicioGif = "z11.gif";
        //Nombre del enlace con la ID del video
        ejercicioVideo = "FgA3zq0ygXE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Colocar imagen del ejercicio
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view. If the asset cannot be opened or
        // read, the exception is swallowed and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Marcar el icono de ejercicios como activo
        ImageView ejer6 = (ImageView)findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Colocar imagen a la actividad
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);


        //Ir al video del ejercicio
        LinearLayout goToVideo = (LinearLayout) findViewById(R.id.info);
        // These locals are effectively final, which lets the anonymous listener below capture
        // them.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        goToVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Hands the title, description, GIF asset name and video id to DetailActCls under
                // the keys titulo, desc, gif and video.
                Intent goToVideo = new Intent(P6.this, DetailActCls.class);
                goToVideo.putExtra("titulo", title);
                goToVideo.putExtra("desc", desc);
                goToVideo.putExtra("gif", gif);
                goToVideo.putExtra("video", video);
                startActivity(goToVideo);
            }
        });
        //Anuncio Abajo
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the biyearly and yearly flags hold; when it is false, setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Descanso Activo
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Barra de Progreso
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // A 180 degree rotation makes the bar fill and drain from the opposite side to the
        // default.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P6.this);

        // Ticks every 100 ms. With duration 40 and 40000 ms left, the label shows 40 and progress
        // is 40000 / 400 = 100. With 19950 ms left, the label shows 19 and progress is 49.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that sees either flag cancels this timer without touching the label or
                // timeRemaining, so timeRemaining keeps the last running value.
                if (!isPaused && !isCanceled){
                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress( progress);

                    timeRemaining = millisUntilFinished;

                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true, so a missing setting still plays the whistle and
                // speaks the exercise name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P6.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String repetirEjer = ejercicioName;

                    ttsManager.initQueue(repetirEjer);
                }

                progressBar.setProgress(0);
                // M6 is started first. finishAffinity then closes this activity and those below it
                // in the task, so back from M6 cannot return here.
                Intent resetInt = new Intent(P6.this, M6.class);
                startActivity(resetInt);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Cerrar la Rutina
        ImageView btCerrar = (ImageView)findViewById(R.id.buttonClose);
        btCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens the close-routine dialog and pauses. Neither dialog button resumes the
               // countdown, so the user has to tap continue.
               new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir App
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system chooser. The countdown is
                // already paused, so onStop does not mark it for resume and it stays paused after
                // returning.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continue);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so two timers cannot update
                // the label and progress together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but still divides by duration * 10, so progress picks
                // up where it stopped: with 19950 ms left it resumes at 49, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress( progress);

                            timeRemaining = millisUntilFinished;

                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's onFinish, this one checks the "voz" preference
                        // before speaking the name.
                        String repetirEjer = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P6.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(repetirEjer);
                        }

                        progressBar.setProgress(0);
                        Intent resetInt = new Intent(P6.this, M6.class);
                        startActivity(resetInt);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        //PAUSA
        ImageView pausa = (ImageView)findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only the flag is set here, so the timer stops on its next tick and timeRemaining
                // keeps the value continue will use.
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseC = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseC);
                }
            }
        });

        //Anterior
        ImageView left = (ImageView)findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the timer cancels on its next tick and onStop leaves
                // resumeOnStart false while the next screen opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // This local shadows the field and holds the previous exercise name. Unlike
                    // the timer end, finish() below closes only this activity.
                    String ejercicioName = ejercicio0Name;

                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Siguiente
        ImageView right = (ImageView)findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks this screen's own exercise name before opening M6, the same cue the
                    // timer end gives.
                    String ejercicioName = P6.this.ejercicioName;

                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Anuncio intersticial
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

    /**
     * On the first start resumeOnStart is still false, so only the GIF restarts. After onStop
     * interrupted a running countdown, this replays a tap on continue. That tap also speaks the
     * continue cue when voice is on and rebuilds the timer from timeRemaining.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for resume; a paused or cancelled one is left as it is.
     * The timer is cancelled directly here rather than on its next tick.
     */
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

    /**
     * Back does not leave the screen. Like the close icon, it opens the close-routine dialog and
     * pauses.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Load Bottom Banner AD
     */
    private void setUpBottomBanner() {
        // Both listener callbacks are empty, so banner load and close events do nothing here.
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
        // Passes lifecycle calls on to the banner. The null check covers a layout that lacks
        // av_bottom_banner.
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
     * The constructor builds and shows the dialog, so callers only create an instance and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog, and the countdown
            // stays paused until continue is tapped on the main screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this activity and those below it in the task, then opens C5N2E6. The
                    // interstitial is shown only when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E6.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled, so neither a later tick nor onStop treats
                    // it as running.
                    isCanceled = true;
                }
            });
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
