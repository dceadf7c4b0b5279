/*
 * Runs one timed exercise screen of a workout. It shows a GIF read from the app assets and counts
 * down 35 seconds with a text readout and a progress bar. When the count ends it may whistle and
 * speak, then opens a pause screen. Every button, the back key, the lifecycle callbacks and both
 * timers share two flags, isPaused and isCanceled; setting either one makes the running timer
 * cancel itself at its next tick, and the play button starts a new timer from the last recorded
 * remaining time. Subscription flags in a private preferences file decide whether ads load or
 * show, while the voice and whistle settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    
    /**
     * Does not call super, so the back key never closes the screen by itself. It opens the exit
     * dialog and pauses the count, and the dialog decides whether to leave.
     */
    @Override
    public void onBackPressed() {
        //BACK KEY
        new DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }
    
    /**
     * Building an instance is enough, because the constructor sets up the dialog, wires its three
     * buttons and shows it. Nothing keeps a reference to the object afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the custom layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            //INITIALIZE
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            //BUTTON CLICK LISTENERS
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. isPaused stays true, so the countdown does not go
                    // on until the play button is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves the routine for the workout's list screen, and finish() below removes
                    // this screen from the back stack.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno8.class));



                    // Only the monthly flag chooses here. When it is true no interstitial is shown
                    // whatever the other two flags hold, and when it is false the interstitial is
                    // shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Para evitar publicidad

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //Para evitar publicidad

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //Para evitar publicidad

                            }
                        }
                    } else {

                        mInterstitialAd.show();

                    }


                    // Stops the timer at its next tick, so it cannot update views or reach its
                    // finish step after the user has chosen to exit.
                    isCanceled = true;



                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: the dialog goes away but the count stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Default app preferences, read for the "voz" (voice) and "pito" (whistle) switches. Both
     * switches count as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It sets the first timer's span and is the divisor that
     * turns the remaining milliseconds into a progress value.
     */
    private int duration;
    /**
     * Set by every button that interrupts the exercise. A timer seeing it on a tick cancels
     * itself, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen. Like isPaused it stops the timer, and both must be cleared for
     * a restarted timer to run.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a tick. The play button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running count, so onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;


    private GifImageView gifImageView;


    //Todos el ejerecio
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    //DEVICE ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";



    //SUBSCRIPCION-----------------------------
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode, so only this app reads the subscription flags stored in this file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the product key was never stored. A user with no saved purchase is
     * therefore treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk when the method returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, value);
        editor.commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Keeps portrait mode even by rotating our phones
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioName and ejercicioNext are both read from the same string resource.
        // ejercicioNext is what is spoken when moving on to the following pause screen.
        ejercicioName = getResources().getString(R.string.man_m6_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
        ejercicioGif = "man_m6_13.gif";
        ejercicioVideo = "eYD9KZj9yP8";
        ejercicioNext = getResources().getString(R.string.man_m6_13);

        ImageView imagenPrincipal = (ImageView) findViewById(R.id.image);
        imagenPrincipal.setImageResource(R.drawable.clases_b_09);


        //TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is dropped. The view then has no GIF, but the
        // rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        //Para poder usar las variables fuera del OnClick Listener
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;


        ImageView imagenEjerc = (ImageView) findViewById(R.id.ejer13);
        imagenEjerc.setImageResource(R.drawable.ic_tool_8);



        final LinearLayout pantalla = (LinearLayout) findViewById(R.id.info);
        pantalla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Muestra la actividad de detalles
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the exercise under the keys titulo, desc, gif and video. The count is
                // paused first and stays paused when the user comes back.
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);


            }
        });






        //Initialize the reference to SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Get duration
        duration = Integer.parseInt("35");







        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog's constructor shows it. The count is paused first, and only the
                // play button restarts it.
                new DialogInfoClase9Entreno8(MainActivity13.this);


            }
        });





        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading one. When it is true
        // the banner is hidden whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            //Para evitar publicidad

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                //Para evitar publicidad

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    //Para evitar publicidad

                }
            }
        } else {
            // Set up the BannerView to handle a visible banner ad.
            setUpBottomBanner();
        }






        //START---------------------------------------------------------

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume: clears both flags, cancels any old timer so two never run at once, then starts a
        // new one for timeRemaining milliseconds.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates: at 34999 ms the readout shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Remaining milliseconds divided by duration × 10 gives a percentage.
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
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


                //CHEQUEA VOZ ACTIVADA


                if (sharedPref.getBoolean("voz", true)) {

                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is only created later in onCreate, but this listener runs only on
                    // a tap after onCreate has ended, so by then it is set.
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        //PAUSA---------------------------------------------------------
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }


                // The timer is not cancelled here. It stops itself at its next tick, and
                // timeRemaining keeps the value from the last tick that ran.
                isPaused = true;


            }
        });

        //LEFT---------------------------------------------------------
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself instead
                // of reaching its finish step and opening a second pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausen = getResources().getString(R.string.pausa);
                    String sn1 = ejercicioName;

                    ttsManager.initQueue(pausen+sn1);
                }

                // Goes back to the previous pause screen. A zero transition makes the swap
                // instant, and finish() keeps this screen off the back stack.
                Intent i = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        //RIGHT---------------------------------------------------------
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausen = getResources().getString(R.string.pausa);
                    String sn1 = ejercicioNext;

                    ttsManager.initQueue(pausen+sn1);
                }

                // Moves to the next pause screen, the same target that onCountdownFinish uses.
                Intent i = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        //CERRAR---------------------------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does the same as the back key.
                new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //SHARE---------------------------------------------------------
        final ImageView imageView = (ImageView) findViewById(R.id.buttonShare);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is paused before the system share chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //---------------------------------------------------------------------------------------

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation draws the bar mirrored, so it empties from the other end as
        // progress falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);




        // Created after the listeners are wired but before any of them can run. Every initQueue
        // call depends on this.
        ttsManager = new TTSManager();
        ttsManager.init(this);










        // First countdown: duration × 1000 ms with a tick every 100 ms. textView and progressBar
        // are assigned just above because the ticks update them.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update your progress view here
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Same progress formula as the restarted timer, so the bar does not jump when
                    // the count resumes.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // onFinish does not check the flags itself. It relies on the ticks having cancelled
            // the timer once a flag was set.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();





        ///////////INTERSTITIAL ADS
        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());


        //PUBLICIDAD 2
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        final boolean isLoaded = mInterstitialAd.isLoaded();


        // Set the adListener callback to refresh ads
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.



                requestNewInterstitial();

            }
        });

        // Start loading the ad now so that it is ready by the time the user is ready to go to
        // the next level.
        requestNewInterstitial();




    }


    /**
     * Also runs right after onCreate, when resumeOnStart is still false. It only resumes the count
     * after onStop recorded that it had been running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Tapping the play button from code restarts the timer from timeRemaining and speaks
            // the start phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the count was running. A count already paused by the user stays paused when
        // the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Called when a timer runs to zero. It empties the bar, plays the whistle and speaks if those
     * switches are on, then opens the next pause screen in place of this one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //CHEQUEA PITO ACTIVADO
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        //CHEQUEA VOZ ACTIVADA

        if (sharedPref.getBoolean("voz", true)) {

            String pausen = getResources().getString(R.string.pausa);
            String sn1 = ejercicioNext;

            ttsManager.initQueue(pausen+sn1);
        }


        startActivity(new Intent(this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Builds a request marked with DEVICE_ID as a test device and starts loading the banner. The
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device." Add a if conditional (BuildConfig.DEBUG) if this should only be in the debug version of the app
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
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


    /**
     * Forwards the activity's lifecycle to the banner. The null check covers a banner view that
     * was not found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner's activity while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Frees the banner when the activity ends.
            mBottomBanner.destroy();
        }
    }


    //////////////////INTERSTITIAL ADS
    // Request a new interstitial ad.
    private void requestNewInterstitial() {


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);


    }


}
