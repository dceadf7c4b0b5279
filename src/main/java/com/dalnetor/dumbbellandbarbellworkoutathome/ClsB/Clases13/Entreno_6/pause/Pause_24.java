/*
 * Runs a ten-second get-ready countdown that shows the upcoming exercise's title and looping GIF,
 * then opens MainActivity24 when the time runs out. The click handlers, the lifecycle methods and
 * the timer callbacks share four fields: isPaused, isCanceled, timeRemaining and resumeOnStart.
 * Handlers only flip the flags, and the running CountDownTimer cancels itself on its next tick
 * once either flag is set. Resuming builds a fresh timer from timeRemaining, and onStop/onStart
 * reuse that same resume path when the screen leaves and returns to view. Side buttons jump to the
 * previous or next workout screen, the exit dialog returns to Clase13ActivityEntreno6, and an ad
 * banner loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the matching device are
     * built as test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file holding the subscription booleans, keyed by the SubsActivity ids;
     * it is separate from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Filled from resources in onCreate: ejercicioName is the title and is spoken on finish or
     * next, ejercicio0Name is spoken when going back, ejercicioGif is an asset file name, and
     * ejercicioVideo is passed on unchanged to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress value in onTick.
     */
    private int duration;
    /**
     * isPaused stops the running timer but allows resuming; isCanceled marks that the screen is
     * being left, and onStop then no longer arms an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen on a live tick; the continuar handler starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and read once by the next
     * onStart.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the file is looked up again on every call rather than cached.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        // A key that was never saved reads as false, so the banner shows until a purchase flag is
        // written.
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    /*****************************************************************************************************************************+*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//No girar la pantalla
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m9_9);
        ejercicioName = getResources().getString(R.string.man_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_5);
        ejercicioGif = "man_m9_5.gif";
        ejercicioVideo = "SvMKXlMRVh0";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes a byte array; on
            // IOException the view stays without animation and the rest of onCreate still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer24 = findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in the red colour.
        ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView infoVideo = findViewById(R.id.image);
        infoVideo.setImageResource(R.drawable.clases_b_06);
        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown stays paused after returning from the detail screen: onStop sees
                // isPaused already true, so it does not set resumeOnStart, and the user must press
                // continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored the banner is hidden and no ad request is made;
        // otherwise setUpBottomBanner loads one.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /*************************************************************/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences, not PREF_FILE, hold the "pito" (whistle) and "voz" (voice) switches
        // read below.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is a fixed string parsed to 10 seconds.
        String valueAsString = "10";
        duration = Integer.parseInt(valueAsString);
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation makes the bar fill from the opposite end, so as progress falls it
        // drains the other way.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is started here, before any initQueue call from the timer or the buttons.
        ttsManager.init(this);

        // 10 seconds become 10000 ms for the timer.
        int timeDuration = duration*1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the info dialog; dismissing that dialog does not resume
                // the countdown.
                isPaused = true;
                new DialogInfoGiantSet(Pause_24.this);
            }
        });

        // Ticks every 100 ms, which is why a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(timeDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 9950 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: 10000 ms gives progress 100 and 4500 ms
                    // gives 45, so progress runs from 100 down toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself on the first tick after a flag is set;
                    // timeRemaining keeps the value from the last live tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true, so the whistle and the voice play unless the user
                // turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String hello = ejercicioName;
                    ttsManager.initQueue(hello);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so going back from MainActivity24 does not land here.
                finishAffinity();

            }
        };
        countDownTimer.start();

        /************************************************************/
        //SON LOS ICONOS DEL LATERAL DEL PROGRESS BAR
        ImageView buttonExit = findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog opens while the countdown is paused; closing it with its close
                // or continue button leaves the countdown paused.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView sendButton = findViewById(R.id.buttonShare);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown first, because the chooser takes the screen and
                // onStop would otherwise arm an automatic resume.
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        //BOTON CONTINUAR EJERCICIO
        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only resume when paused, so that no second timer runs alongside the current one
                if (!isPaused) {
                    return;
                }
                // Announces the resume by voice, using the same "voz" switch as the other spoken
                // prompts.
                if (sharedPref.getBoolean("voz", true)) {
                    String hello = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(hello);
                }
                gifImageView.startAnimation();
                isPaused = false;// Actualizar la variable isPaused para reflejar que el temporizador está en funcionamiento
                isCanceled = false;
                // If the user paused at 6200 ms, the new timer runs for 6200 ms; progress still
                // divides by duration*10, so the bar carries on from 62 instead of restarting at
                // 100.
                long timeDuration = timeRemaining;

                // Reiniciar el temporizador y el ProgressBar con el tiempo restante
                if (countDownTimer != null) {
                    // The old timer is cancelled before the field is replaced, so it can no longer
                    // reach onFinish and open MainActivity24 a second time.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a resumed countdown ends in
                // the same way.
                countDownTimer = new CountDownTimer(timeDuration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String hello = ejercicioName;
                            ttsManager.initQueue(hello);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        //BOTON STOP EJERCICIO
        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flags change here; the running timer notices isPaused on its next tick
                // and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String hello = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(hello);
                }
            }
        });

        //BOTON ANTERIOR
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the running timer and keeps onStop from arming a resume
                // while this screen goes away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String hello = ejercicio0Name;
                    ttsManager.initQueue(hello);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, plain finish closes only this activity.
                finish();
            }
        });

        //BOTON SIGUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String hello = ejercicioName;
                    ttsManager.initQueue(hello);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // After onStop paused a running countdown, performClick goes through the continuar
        // handler, which requires isPaused, and onStop set isPaused to true.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a live countdown; a countdown already paused or cancelled stays as it is on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses the countdown and asks
        // through the exit dialog.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**********************************************************************/
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself; callers discard the instance.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it, which leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //BOTON CERRAR
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so onStop will not arm a resume on the way
                    // out.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno6.class));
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
    /**********************************************************************/
    private void setUpBottomBanner() {
        // The banner is set up only from onCreate, and only when no monthly subscription flag is
        // stored.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID ).build();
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
    /**********************************************************************/
    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy calls follow the activity lifecycle, so it stops
        // refreshing while the screen is not in front and is released with the activity.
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
}
