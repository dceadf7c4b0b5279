/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and an animated
 * GIF from the assets, counts down 35 seconds on a text view and a progress bar, then moves on to
 * M14. One CountDownTimer field holds the first timer, built in onCreate, and each replacement
 * that the play button builds. The isPaused and isCanceled flags make a running timer cancel
 * itself on its next tick, and timeRemaining carries the last ticked time into the replacement.
 * onStop and onStart use resumeOnStart to pause a running timer while the screen is hidden and to
 * restart it later by clicking play. Subscription flags in a private preferences file decide
 * whether the banner and the interstitial are used, and the default preferences "pito" and "voz"
 * decide whether a whistle and spoken text go with each transition.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Exercise texts read once in onCreate: ejercicio0Name is spoken when going back to M13, and
     * the rest feed the title, the speech on finish or forward, and the extras sent to
     * DetailActCls.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the private preferences file that holds one boolean per subscription id, read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. It sets the first timer's length and also scales the
     * progress percentage in every onTick.
     */
    private int duration; // segundos
    /**
     * Set by every control that leaves or interrupts the countdown. A running timer checks it on
     * each tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the step through back, forward or abandon. Like isPaused, it makes
     * the next tick cancel the timer, and the play button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The play button starts its replacement
     * timer from this value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart restarts the
     * timer rather than leaving it paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(P14.PREF_FILE, 0);
    }

    /**
     * A new editor is returned on each call, so each write in saveSubscribeItemValueToPref is
     * committed on its own.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(P14.PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never saved, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref (String itemSku) {
        return getPreferenceObject().getBoolean(itemSku, false);
    }

    /**
     * commit() writes synchronously, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref (String itemSku,
                                              boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(itemSku, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is held in portrait, so rotation does not recreate the activity and restart
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOG INFO
        ImageView bInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before the info dialog opens, so the countdown cancels
        // on its next tick and needs play to resume.
        bInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be opened or read, the IOException is swallowed and no bytes are
        // given to the GIF view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {}

        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Final copies are made so the anonymous click listener below can capture them for the
        // detail screen extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout informacion = (LinearLayout)findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P14.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and it is loaded only when that
        // flag is false.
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

        TextView texto = (TextView)findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // TEMPORIZADOR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the step lasts 35 seconds.
        duration = Integer.parseInt("35") ;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain in the opposite direction as the progress
        // falls toward 0.
        progressBar.setRotation(180f); // rotar progressbar gira hacia abajo/izquierda

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer runs for 35 * 1000 = 35000 ms and ticks every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick updates the view only while the step is active. Once a flag is set, the
                // timer cancels itself here, and timeRemaining keeps the last active value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 350 turns the remaining ms into a 0 to 100
                    // range: 35000 gives 100, 17500 gives 50, and 349 gives 0. The text shows
                    // whole seconds, so 34900 ms reads "34".
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the speech both default to on when the setting has never been
                // stored.
                if (sharedPref.getBoolean("pito", true)) { // with Default value
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                // Opens the next step, M14, without a transition animation. finishAffinity then
                // closes this activity and the activities below it in the task that share its
                // affinity.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR RUTINA
        ImageView bCerrarRutina = (ImageView)findViewById(R.id.buttonClose);
        bCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close dialog and pauses. Both dialog buttons other than abandon only
                // dismiss, so the countdown stays paused until play is pressed.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView bShare2 = (ImageView)findViewById(R.id.buttonShare);
        bShare2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the step, and the chooser sends the app's store page address as
                // plain text.
                gifImageView.stopAnimation();
                isPaused = true;
                final String appUrl = "https://play.google.com/store/apps/details" + "?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, appUrl);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //PLAY-CONTINUAR
        ImageView bContinuar = (ImageView)findViewById(R.id.continuar);
        bContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button restarts the countdown. Besides taps, onStart calls it through
                // performClick after a stop, so this speech also plays on that automatic resume.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioWeiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each press of play cancels the earlier timer and builds a fresh one from
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer runs for only the remaining time, but its percentage still
                // divides by duration * 10. Resuming with 17500 ms left therefore starts the bar
                // at 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { // with Default value
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName2 = ejercicioName;
                            ttsManager.initQueue(ejercicioName2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON PAUSA
        ImageView bPausa = (ImageView)findViewById(R.id.pausa);
        // Pausing sets isPaused, so the running timer cancels at its next tick, at most about 100
        // ms later, and timeRemaining keeps the value from the tick before.
        bPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //BOTON ATRAS
        ImageView bLeft = (ImageView)findViewById(R.id.left);
        bLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags cancels the running timer on its next tick, so it can't reach
                // onFinish and open M14 after this screen has gone to M13.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name2 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name2);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTON ADELANTE
        ImageView bRight = (ImageView)findViewById(R.id.right);
        // Skips ahead to M14 at once. Only finish() is called here, unlike the finishAffinity used
        // when the timer ends.
        bRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(ejercicioName2);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created and loaded for every user, but it is shown only when the
        // abandon button is pressed without the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, a new one is requested, so a loaded ad is ready for
        // the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    // GIF
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so each stop leads to at most one automatic
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running is interrupted and remembered for resume. If the
        // user had already paused, it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //BOTON ATRAS DEL CpmostitoMovil
    @Override
    public void onBackPressed() {
        // The device back button opens the close dialog instead of leaving, and it pauses the step
        // in the same way as the close icon.
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Building an instance shows the dialog at once, and the instance itself is not kept. Its
         * three buttons close it, abandon the routine, or continue the routine.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bAbandonarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            bAbandonarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Abandoning goes back to the C5N3E6 screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), C5N3E6.class));
                    // As with the banner, only the monthly flag decides whether to skip the
                    // interstitial.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the step canceled stops a timer that is still running, in case it
                    // had been resumed, before finish() closes the activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            bContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial. It is called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false. It loads the banner with the same test-device
     * request and attaches a listener whose callbacks do nothing.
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
        // The null check protects these banner calls. They pass the activity's own lifecycle on to
        // the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner here is separate from the exercise timer, which onStop handles.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is destroyed along with the activity. The countdown timer and the TTS manager
        // are not stopped here.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
