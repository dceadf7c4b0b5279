/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title and looping
 * GIF, and opens MainActivity4 when the count ends. onCreate wires up every view and starts the
 * first timer. The timers, the buttons and the lifecycle callbacks share isPaused, isCanceled and
 * timeRemaining: any handler that sets a flag makes the next tick cancel the running timer, and
 * the continue button builds a new timer from timeRemaining. onStop and onStart pause and resume
 * only a countdown that was still running, and ads are displayed only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;

    /**
     * Countdown length in seconds, set to 60 in onCreate; it also scales the progress value in
     * both onTick methods.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by every pause-like action (info, close, share, pause, back key, onStop); each timer's
     * onTick checks it and cancels itself on the next tick.
     */
    private boolean isPaused = false;
    /**
     * Set only by the arrow buttons and the exit dialog, to stop the countdown for good; continue
     * clears it together with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that was not cancelled; continue and onStart start the
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so onStart resumes it; a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Set once in onCreate; ejercicio0Name is spoken by the back arrow, ejercicioName by the
     * forward arrow and at the end of the count.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;

    private AdView mBottomBanner; //banner

    private InterstitialAd mInterstitialAd; //ad

    /**
     * Registered as a test device in every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //ad

    /**
     * Name of the private preferences file that holds the subscription flags; the voice and
     * whistle switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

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
     * Any key never saved reads as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }
    /**
     * commit writes synchronously and returns a success flag that is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps the activity from being recreated on rotation, which would
        // start a second countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_8);

        ejercicioName = getResources().getString(R.string.barra_m3_26);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_26);

        // Asset file name; it is both loaded into the GIF view below and passed to the detail
        // screen.
        ejercicioGif = "barra_m3_26.gif";

        ejercicioVideo = "ImbwIYYQu18";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;

        // The whole GIF is read into memory and handed to the view; on an IOException the view
        // stays empty and the countdown still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ej4 = findViewById(R.id.ejer4);
        ej4.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ej4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        @SuppressLint({"MissingInflatedId", "LocalSuppress"}) LinearLayout info = findViewById(R.id.info);

        // Effectively final copies so the anonymous click listener can capture them.
        String titulo2 = ejercicioName;

        String desc2 = ejercicioDesc;

        String gif2 = ejercicioGif;

        String video2 = ejercicioVideo;

        // Opens the detail screen for this exercise and pauses the countdown; nothing resumes it
        // automatically on return, so the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent custom = new Intent(Pause_4.this, DetailActCls.class);
                custom.putExtra("titulo",titulo2);
                custom.putExtra("desc",desc2);
                custom.putExtra("gif",gif2);
                custom.putExtra("video",video2);
                startActivity(custom);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner); //ad

        // The banner is hidden when the monthly flag is true, and the inner checks only hide it
        // again. When the monthly flag is false the banner is loaded whatever the other two flags
        // hold.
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

        TextView PausaText = findViewById(R.id.textPausa);
        PausaText.setText(R.string.preparate);

        // Default preferences supply the "pito" (whistle) and "voz" (voice) switches, both treated
        // as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String value = "60";

        // Parsing the constant gives 60, so the countdown lasts 60 seconds.
        duration = Integer.parseInt(value);

        progressBar = findViewById(R.id.progressBar);

        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms as the first timer's start value.
        long cd = (duration * 1000);


        final ImageView info_Clases = findViewById(R.id.buttonInfoClases);

        info_Clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The info dialog also pauses the countdown; resuming is left to the continue
                // button.
                gifImageView.stopAnimation();

                isPaused = true;

                DialogInfoClase9Entreno10 dialogInfoClase = new DialogInfoClase9Entreno10(Pause_4.this);

            }
        });


        /* *********************************INICIA TIMER******************************************************************** */

        countDownTimer = new CountDownTimer(cd, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The timer is stopped from inside its own tick, so a flag set by a click takes
                // effect within one 100 ms interval and timeRemaining keeps the last value shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Millis divided by duration*10 yields a 100-to-0 scale: with duration 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name announce that the rest is over before
                // the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String name = ejercicioName;

                    ttsManager.initQueue(name);
                }


                progressBar.setProgress(0);

                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so MainActivity4 is left as the workout's visible screen.
                Intent intent3 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        /*********************BOTÓN CERRAR RUTINA**************************************/

        final ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open and stays paused if the user picks continue in the dialog.
                Pause_4.DialogCerrarRutina dialognewHome = new Pause_4.DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        /************************BOTÓN COMPARTIR APP***************************************/

        final ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Sends the app's store link as plain text through the system chooser; the
                // countdown is paused first and is not resumed afterwards.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");


                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                //Text you send with the link
                String message = url + "";

                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        /*******BOTON RESTART TIMER********/

        final ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume phrase only when the voice switch is on, whether the press
                // came from the user or from onStart.
                if (sharedPref.getBoolean("voz", true)) {

                    String pausado = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(pausado);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                //RESTART TIMER

                if (countDownTimer != null) {
                    // The old timer is cancelled before a new one replaces it, so two timers never
                    // tick at once and both write the text and bar.
                    countDownTimer.cancel();
                }
                // The new timer starts from the last stored remaining time, e.g. paused at 42300
                // ms it runs 42300 ms more, while duration keeps the progress scale relative to
                // the full 60 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint("DefaultLocale")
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

                    // Same end-of-rest steps as the first timer: whistle and voice if enabled,
                    // empty bar, then MainActivity4 with finishAffinity.
                    public void onFinish() {

                        String name2 = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(name2);
                        }


                        progressBar.setProgress(0);

                        Intent intent4 = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent4);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView pause = findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing only sets the flag; the running timer stops on its next tick and
                // timeRemaining keeps the position for continue.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausado = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pausado);
                }
            }
        });

        /** *********************BOTÓN ATRÁS***********************************************************/


        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Both flags stop the countdown so it cannot finish and
                                        // open MainActivity4 after the user has moved to the
                                        // previous exercise.
                                        isPaused = true;
                                        isCanceled = true;

                                        if (sharedPref.getBoolean("voz", true)) {

                                            String name0 = ejercicio0Name;

                                            ttsManager.initQueue(name0);
                                        }

                                        // Unlike the timer's end, plain finish closes only this
                                        // screen when stepping back to MainActivity3.
                                        Intent intentNext = new Intent(Pause_4.this, MainActivity3.class);
                                        startActivity(intentNext);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                }
        );

        /** *********************BOTÓN ADELANTE*******************************************************/


        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Skipping ahead also stops the countdown, so
                                        // MainActivity4 is started only once, by this click.
                                        isPaused = true;
                                        isCanceled = true;

                                        if (sharedPref.getBoolean("voz", true)) {

                                            String name = ejercicioName;

                                            ttsManager.initQueue(name);
                                        }

                                        Intent intentNext = new Intent(Pause_4.this, MainActivity4.class);
                                        startActivity(intentNext);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                }


        );
/**################################################ AD ###########################################*/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources; the returned isLoaded value on the next line
        // is not used.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed another one is requested, so a later show has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // The first interstitial is loaded up front so it can be shown if the user leaves through
        // the exit dialog.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();

        // The animation restarts on return to the foreground. A countdown paused by onStop resumes;
        // one the user paused stays paused.
        gifImageView.startAnimation();

        // The flag is cleared before the click so a later onStart does not resume twice;
        // performClick runs the continue listener, which also speaks the resume phrase when voice
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for resuming; the timer is cancelled directly
        // here as well as by the flag, since ticks could come in while stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /** *********************BOTÓN ATRÁS ANDROID*******************************************************/


    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog and pauses instead of leaving the screen.
        Pause_4.DialogCerrarRutina dialognewHome = new Pause_4.DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();

        isPaused = true;

    }

    // #################################### AD #############################

    private void requestNewInterstitial() {
        // Built fresh for each load; every request registers the test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only from onCreate when the monthly flag is false; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Banner calls follow the activity lifecycle; the null checks cover the time before
        // onCreate has found the view.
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
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * Builds and shows the exit dialog in its constructor; it reads the outer activity's fields,
     * so it can only be used from an instance of this activity.
     */
    private class DialogCerrarRutina  {

        private DialogCerrarRutina(Context _context) {

            final Dialog dialog = new Dialog(_context); //Clase Dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by touching outside it or by back, which leaves
            // the countdown paused just like the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //capas del cuadro de texto transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); //LLamado a Layout XML
            ImageView btnCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button btnAction = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Leaving opens the routine's overview screen, shows an interstitial unless the
            // monthly flag is true, and closes this screen.
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    /***SALIR DE LA RUTINA****/

                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno17.class));

                    // When the monthly flag is true the nested checks do nothing, so no ad is
                    // shown; otherwise show is called whether or not an ad has loaded.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // The flag stops the countdown so it cannot open MainActivity4 on top of the
                    // screen just started; the dialog is then dismissed and the activity finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog; the countdown stays paused until the screen's
            // own continue button is pressed.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }
            });


            // Shown last so all three buttons have listeners before the user can tap them.
            dialog.show();
        }

    }
}
