/*
 * A portrait exercise screen that runs a 10-second "get ready" countdown for one exercise and then
 * opens M2. It shows the exercise title and its GIF from assets, with a progress bar and digit
 * display fed by the timer's ticks. Pausing never stops a timer directly: it sets isPaused or
 * isCanceled, and the next tick cancels the timer, keeping the last remaining time in
 * timeRemaining. Continue builds a fresh timer from that value, and onStop/onStart use
 * resumeOnStart to pause and resume through a simulated click on the continue button. Banner and
 * interstitial ads are requested unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.Clase6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.DialogInfoClases6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    //Preferences
    private SharedPreferences sharedPref;

    //Layout
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    //Timer
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    //Preparate voice
    private TTSManager ttsManager = null;

    //Title and description for DetailAct
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    //Ads
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;                     //Ads interstitial full screen
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Reads the private (mode 0) preference file in which the subscription flags are kept under
     * their item ids.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key counts as not subscribed, so ads show until a true value has been stored for
     * that id.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so a read straight after this call already sees the new
        // value.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Info del plan
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused lets the running timer cancel itself on
                // its next tick. Since isPaused is already true when the activity stops, onStop
                // does not arm an automatic resume, and the user must press continue when
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;
                // Lanza el Dialogo
                new DialogInfoClases6Nivel2Entreno3(P2.this);
            }
        });

        // The name of the previous exercise, spoken when the left arrow goes back to M1.
        ejercicio0Name = getResources().getString(R.string.z11);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // cambia Título ejercicio
        final String titulo = ejercicioName;
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(titulo);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is swallowed and the screen runs with an
            // empty GIF view.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView actividad = findViewById(R.id.ejer2);
        actividad.setImageResource(R.drawable.ic_ejercicios);
        //Change image color transition
        actividad.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Color para cada hilo
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Ir al detalle
        final String titulo4 = ejercicioName;
        final String desc4 = ejercicioDesc;
        final String gif4 = ejercicioGif;
        final String video4 = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Pauses the countdown before opening the detail
                                                // screen, which receives the title, description, GIF
                                                // asset name and video id as extras.
                                                gifImageView.stopAnimation();
                                                isPaused = true;
                                                Intent intent = new Intent(P2.this, DetailActCls.class);
                                                intent.putExtra("titulo", titulo4);
                                                intent.putExtra("desc", desc4);
                                                intent.putExtra("gif", gif4);
                                                intent.putExtra("video", video4);
                                                startActivity(intent);
                                            }

                                        }
        );

        //------------------------------------------//
                                        // Ads //
        //------------------------------------------//

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // checks just hide it again; otherwise a banner request is made.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Get preferences values
        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        //time in seconds
        String t = "10";
        // Countdown length in seconds. It also scales the progress value computed in each tick.
        duration = Integer.parseInt(t);

        // Get reference of progressBar
        progressBar = findViewById(R.id.progressBar);
        //Rota el progreso para que se mostrar del mismo lado que los otros threads
        progressBar.setRotation(180);

        //Get reference of countDowntextView
        textView = (TextView) findViewById(R.id.timer);

        //TextToSpech
        ttsManager = new TTSManager();
        // The same TTS manager speaks the pause, continue and exercise-name prompts, each gated by
        // the "voz" preference, which defaults to on.
        ttsManager.init(this);

        // Timer
        long totalTime = duration * 1000;
        // Ticks every 100 ms for duration * 1000 ms, 10000 ms here.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long tiempo) {

                // A pause or navigation only raises a flag, so the timer stops within one tick
                // interval. timeRemaining keeps the value from the last tick that ran normally.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // The whole seconds left are shown truncated, so 7500 ms shows "7".
                    textView.setText(String.valueOf(tiempo / 1000));
                    // Maps the remaining time to a value from 100 down to 0. With duration 10 the
                    // divisor is 100, so 7500 ms gives 75.
                    int a = (int) (tiempo / (duration * 10));
                    progressBar.setProgress(a);
                    timeRemaining = tiempo;
                }
            }

            @Override
            public void onFinish() {
                //Timer finished... start recreating views for next interval

                //Reproducir pito al terminar
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Decir el nombre del siguiente ejercicio
                // If TextToSpeech is true enable this code block
                if (sharedPref.getBoolean("voz", true)) {
                    // Lee el nombre del siguiente ejercicio
                    String updatedText = ejercicioName;
                    ttsManager.initQueue(updatedText);
                }
                // Clears the bar, since the last tick can leave a small positive value.
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, so the
                // routine continues with M2 alone. The arrow buttons below only finish this
                // screen.
                finishAffinity();
            }
        }.start();

        //Cerrar la rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lanza el Dialogo
                new DialogCerrarRutina(P2.this);
                // The dialog is shown by its constructor; the pause set here holds until the user
                // presses continue, even if the dialog is dismissed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir la app
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before handing a plain-text link to the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details" +
                        "?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //Continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Si la opción sonido está activada reproduce tts weiter
                if (sharedPref.getBoolean("voz", true)) {
                    String updatedText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(updatedText);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value, for example 4300 ms. The progress value is
                // still scaled by the full duration, so the bar resumes at 43 rather than
                // restarting from 100.
                final long totalTime = timeRemaining;
                // Cancelling the old timer first keeps two timers from running at once and both
                // opening M2.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick logic, so pausing and resuming again work the
                // same way on the replacement.
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    @Override
                    public void onTick(long tiempo) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(tiempo / 1000));
                            int a = (int) (tiempo / (duration * 10));
                            progressBar.setProgress(a);
                            timeRemaining = tiempo;
                        }
                    }

                    // Like the first timer, this one plays the whistle when it finishes if "pito"
                    // is on.
                    @Override
                    public void onFinish() {
                        //Timer finished... start recreating views for next interval

                        //Decir el nombre del siguiente ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String updatedText = ejercicioName;
                            ttsManager.initQueue(updatedText);
                        }

                        // Same hand-off as the first timer: clear the bar, open M2 without
                        // animation and close the task below.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag is enough to stop the timer within 100 ms; the remaining time is kept
                // for continue.
                isPaused = true;
                //Decir pausar
                if (sharedPref.getBoolean("voz", true)) {
                    String updatedText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(updatedText);
                }
            }
        });

        ImageView ivLeft = findViewById(R.id.left);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and cannot
                // finish and open M2 after this screen has moved back to M1.
                isPaused = true;
                isCanceled = true;

                // Lee el nombre del ejercicio 0
                if (sharedPref.getBoolean("voz", true)) {
                    String updatedText = ejercicio0Name;
                    ttsManager.initQueue(updatedText);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ivRight = findViewById(R.id.right);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward stops the countdown the same way before going to M2 early.
                isPaused = true;
                isCanceled = true;

                // Lee el nombre del siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String updatedText = ejercicioName;
                    ttsManager.initQueue(updatedText);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Loading InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads an ad after each one is closed, so a later show() has a fresh ad to
        // use; the first load is requested right away.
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF stopped in onStop. On first launch it was already started in onCreate.
        gifImageView.startAnimation();
        // Set only by onStop when the timer was running, so returning from a screen the user
        // opened while paused does not restart the countdown.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and speaks
            // the continue prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for resume. isPaused is set so any tick still
        // queued cancels, and the timer is also cancelled directly.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Lanza el Dialogo
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //--------------------------------------------//
                    // Metodos Ads //
    //--------------------------------------------//

    private void setUpBottomBanner() {
        // The same request builder is used for the banner and the interstitial. The listener
        // callbacks here are empty.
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
        // The banner field is null-checked because the pause, resume and destroy callbacks forward
        // to it.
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

    // Ads interstitial
    private void requestNewInterstitial() {
        // Called once from onCreate and again after every interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //--------------------------------------------//
                    // Clase Dialog //
    //--------------------------------------------//

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor; callers keep no reference to the
         * object. A transparent window background lets the layout define the dialog's visible
         * shape.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon and the continue button only dismiss the dialog. The
                    // countdown stays paused until the screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the whole task stack and reopens the workout overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));
                    //Intersticial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any remaining tick stops it and it cannot
                    // open M2 after the user has left.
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
