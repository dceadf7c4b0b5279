/*
 * Runs a 60-second rest screen before one exercise: it shows the upcoming exercise's name and
 * looping GIF and counts down on a rotated progress bar and a seconds label. When the count ends,
 * it plays a whistle and speaks the exercise name, each switchable through the default preferences
 * "pito" and "voz", then opens MainActivity10. The flags isPaused and isCanceled make a running
 * timer cancel itself on its next tick, and timeRemaining carries the last ticked value so
 * Continuar can start a fresh timer from there. onStop and onStart pair up through resumeOnStart
 * to pause and resume the count when the screen leaves and returns. The arrows jump straight to
 * MainActivity9 or MainActivity10, the close icon and back key open an exit dialog, and ads are
 * shown only while the monthly subscription flag stored in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Rest length in seconds, set once in onCreate to 60. Both the total time (duration * 1000 ms)
     * and the progress divisor (duration * 10) derive from it, so changing it rescales both
     * together.
     */
    private int duration;
    private ProgressBar progressBar;

    /**
     * Name of the previous exercise, spoken only when the left arrow returns to MainActivity9.
     */
    String ejercicio0Name;
    /**
     * Name of the exercise that follows this rest. It is shown as the title, spoken at the end of
     * the count and on the right arrow, and passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Default preferences holding the "pito" and "voz" switches. They are read at each use rather
     * than cached, so the current stored value always decides.
     */
    private SharedPreferences sharedPref;

    /*voice text*/
    private TTSManager ttsManager = null;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Each timer checks these flags on every tick and cancels itself, so setting either flag stops
     * the count within about 100 ms. Continuar and onStop also cancel the running timer directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; Continuar restarts
     * from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0L;
    /**
     * Holds the most recently started timer. Continuar replaces it with a new instance, so onStop
     * cancels whichever one was started last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes it. A count the user
     * paused stays paused after the activity returns.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    /**
     * Private preferences file (mode 0) holding the subscription flags, separate from the default
     * preferences used for whistle and voice.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    /**
     * prefrance get method
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * prefrance get edit method
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Here we are getting Prefrance values
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // Absent keys read as false, so a device with no stored subscription is treated as
        // unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Here we save prefrance values
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is stored by the time this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set portrait screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //prev classejercicio
        ejercicio0Name = getResources().getString(R.string.man_m2_3);

        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        // Asset file name used both to load the GIF below and, as the "gif" extra, by the detail
        // screen.
        ejercicioGif = "barra_m2_2.gif";
        // Passed unchanged as the "video" extra to DetailActCls; nothing else in this class reads
        // it.
        ejercicioVideo = "MEdbLbPm65E";

        //set ejercicio name texts
        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        /*INICIO DE GIFIMAGEVIEW*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // If the asset cannot be opened or read, the exception is swallowed and setup
            // continues with no animation in this view.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //tint imageview with ejercicio color
        ImageView ejercicioColor = (ImageView) findViewById(R.id.ejer10);
        ejercicioColor.setImageResource(R.drawable.ic_ejercicios);
        int colorId = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicioColor.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);

        //set ejercicio image
        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_09);

        //final para el info click
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //set onclicklistener to button info
        final LinearLayout btnInfoClases = (LinearLayout) findViewById(R.id.info);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop will not arm resumeOnStart. On return the
                // count stays stopped until Continuar is tapped.
                isPaused = true;
                Intent infoClase = new Intent(Pause_10.this, DetailActCls.class);
                infoClase.putExtra("titulo", titulo);
                infoClase.putExtra("desc", desc);
                infoClase.putExtra("gif", gif);
                infoClase.putExtra("video", video);
                startActivity(infoClase);
            }
        });

        /*Advertisement*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides the banner. When it is true the banner is hidden and no
        // banner ad is requested; when it is false one is loaded.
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

        /*pause part*/
        //set pause title
        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(getString(R.string.preparate));

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so totalTime below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");


        //rotate rotatexml
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees while its progress runs from 100 down to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //voice ttsmanager
        ttsManager = new TTSManager();
        // The TTS engine is initialised here with the activity. Every spoken phrase later goes
        // through initQueue on this same instance.
        ttsManager.init(Pause_10.this);

        //set timer
        final long totalTime = duration * 1000;


        /*inicio dialog info*/
        //set onclicklistener to button info
        final ImageView btnInfoClasesInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClasesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it. The count is paused first, and since this does
                // not leave the activity, only Continuar resumes it.
                final DialogInfoClase9Entreno6 dialog = new DialogInfoClase9Entreno6(Pause_10.this);
            }
        });
        /*fin dialog info*/


        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer cancels itself without touching timeRemaining, so the
                // saved value is always the one from the last running tick.
                if (isPaused || isCanceled) {
                    //cancel timer when paused or canceled
                    cancel();
                } else {
                    //update progress
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The label shows whole seconds by integer division, so 59999 ms reads 59.
                    // With duration 60 the bar divisor is 600: 60000 ms gives 100, 30000 gives 50,
                    // and anything under 600 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //save remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                //play countdown whistle
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

                // Whistle and voice are checked separately, and each defaults to on when its
                // preference has never been written.
                if (sharedPref.getBoolean("voz", true)) {
                    //play countdown ejercicio text
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(String.valueOf(ejercicio));
                }
                //reset the timer
                progressBar.setProgress(0);

                //move to the next activity
                Intent x = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(x);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity. Going back from MainActivity10 therefore does not return to this rest
                // screen.
                finishAffinity();

            }
        }.start();


        /*inicio cerrar dialog rutina*/
        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*inicio codigo boton compartir app*/
        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        /*fin codigo boton compartir app*/

        //onclick Continuar
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    //play continue text
                    String continuar_ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(String.valueOf(continuar_ejercicio));
                }
                gifImageView.startAnimation();
                //continue the timer
                isPaused = false;
                isCanceled = false;
                // The resume point comes from the last running tick. For example, paused at 42300
                // ms, the new timer counts down 42300 ms, the label shows 42 and the bar shows
                // 42300 / 600 = 70.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled so only the new one drives the label, the bar and
                    // the move to MainActivity10.
                    countDownTimer.cancel();
                }
                // The tick and finish bodies repeat those of the first timer, so the two copies
                // need to stay alike.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //cancel timer when paused or canceled
                            cancel();
                        } else {
                            //update progress
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //save remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            //play countdown ejercicio text
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(String.valueOf(ejercicio));
                        }

                        //reset the timer
                        progressBar.setProgress(0);

                        //move to the next activity
                        Intent x = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(x);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
            }
        });

        //onclicklistener image button pause
        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                //pause the timer
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(String.valueOf(sn_pause));
                }
            }
        });

        //onclick left
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // Both flags are set so the running timer cancels itself, and onStop, which
                    // runs as this activity leaves, does not arm resumeOnStart.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        //play previous ejercicio text
                        String previousTitle = ejercicio0Name;
                        ttsManager.initQueue(String.valueOf(previousTitle));
                    }
                    //move to the previous activity
                    Intent x = new Intent(Pause_10.this, MainActivity9.class);
                    startActivity(x);
                    overridePendingTransition(0, 0);
                    // Only this activity is finished, unlike the finishAffinity call at the end of
                    // the count.
                    finish();
                }
            }
        });

        //onclick right
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                {
                    // Same flag handling as the left arrow, so the abandoned timer cannot also
                    // start MainActivity10 from onFinish.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        //play countdown ejercicio text
                        String nextTitle = ejercicioName;
                        ttsManager.initQueue(String.valueOf(nextTitle));
                    }
                    //move to the next activity
                    Intent x = new Intent(Pause_10.this, MainActivity10.class);
                    startActivity(x);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });
        //here you make your admobuilder(Make the Request).
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources. The ad is loaded by requestNewInterstitial and
        // reloaded each time one is closed, so another is ready for the next Salir.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Request for next interstitial ad
                requestNewInterstitial();


            }
        });

        // Request for interstitial ads
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even when the count itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continuar listener, so resuming also speaks the continue
            // phrase when voice is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is paused here. Its timer is cancelled directly rather than waiting
        // for the next tick, since ticks may not arrive while stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /*codigo boton backdialog info cerrar rutina top*/
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and the count is paused while the dialog
        // is up.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /*fin codigo boton backdialog info fin*/

    /*inicio dialog cerrar rutina pause*/
    private class DialogCerrarRutina {
        /**
         * Shows the exit dialog on construction. The X and Continuar buttons only dismiss it,
         * leaving the count paused until the screen's own Continuar is tapped. Salir opens
         * Clase12ActivityEntreno14, shows an interstitial unless the monthlyId flag is set, stops
         * the count and finishes this activity.
         */
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent inicio = new Intent(getApplicationContext(), Clase12ActivityEntreno14.class);
                    startActivity(inicio);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //display interstitial ads
                        mInterstitialAd.show();

                    }
                    // Marking the count canceled means neither a stray tick nor onStop can resume
                    // it while the activity finishes.
                    isCanceled = true;  // stop the timer
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Request for Interstitial Ad
    private void requestNewInterstitial() {
        // Both ad requests are built the same way, with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();


        // Loading is asynchronous; the listener set in onCreate triggers the next load after each
        // interstitial closes.
        mInterstitialAd.loadAd(adRequest);


    }

    /**
     * Initialising bottom banner ads
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    /* Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // AdView needs the activity's pause, resume and destroy forwarded to it. The null checks
        // guard calls that arrive before onCreate has found the view.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /* Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
