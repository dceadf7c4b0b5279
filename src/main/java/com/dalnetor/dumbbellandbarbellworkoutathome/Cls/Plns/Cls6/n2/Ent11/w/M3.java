/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 40 seconds with a progress bar and a seconds label, then whistles, speaks
 * the next exercise's name and moves to P4. The countdown timers never stop themselves directly;
 * the click handlers and lifecycle methods set isPaused or isCanceled, and each tick checks these
 * flags and cancels its own timer. Each running tick stores the time left in timeRemaining, and
 * the continue button builds a fresh timer from that value. The left and right buttons jump to P3
 * or P4. Saved subscription flags decide whether the bottom banner and the exit interstitial
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Shared between the click handlers, lifecycle methods and timer ticks: either flag set to
     * true makes the next tick cancel the running timer. Continue clears both; leaving the screen
     * sets both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;


    /**
     * Milliseconds left as of the last unpaused tick, so a pause at 23.4 s left keeps about 23400
     * here for continue to restart from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes it; a user-paused
     * countdown stays paused after the app comes back.
     */
    private boolean resumeOnStart = false;


    private GifImageView gifImageView;

    //INTER Y MURO-BANNER
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Filled once in onCreate from string resources and literals; the name and next name are also
     * spoken by TTS when leaving.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    /**
     * Default app preferences, read for the "voz" (speech) and "pito" (whistle) switches, both
     * treated as on when never saved; subscription flags live in the separate PREF_FILE store
     * instead.
     */
    private SharedPreferences sharedPref;
    private int duration;


    // Preference Fields
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    //----------USER Saved DATA Start
    public boolean getSubscribeItemValueFromPref(String subscribeitem){
        // A subscription id that was never saved reads as false, so users count as unsubscribed by
        // default.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeitem,false);
    }
    /**
     * commit writes synchronously and blocks until the value is on disk, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String subscribeitem, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeitem, value);
        editor.commit();
    }
    //**********USER Saved DATA End



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps the activity from being recreated on rotation, which would
        // start a second countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // dialog info
        ImageView infodialog =  findViewById(R.id.buttonInfoClases);
        // The info dialog only raises isPaused; the countdown stays stopped until the continue
        // button is pressed.
        infodialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(M3.this);
            }
        });


        //--------------------------Solo tocar estos datos
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ejercicioNext = getResources().getString(R.string.z39);
        //--------------------------------------------------------
        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView tituloEj = (TextView) findViewById(R.id.titulo);
        tituloEj.setText(ejercicioName);

        // define un GIF en el xml y ese lo cargamos desde assets
        gifImageView =  findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before playing; if the asset cannot be opened the
            // IOException is swallowed and the screen loads without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //dialog info extra
        // poner detalle sobre el ejercicio, Clase_Ejercicio, simple, con imagen-gif y textview
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView buttonInfoCE =  (ImageView)findViewById(R.id.ejer3);

        buttonInfoCE.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoExtra =   (LinearLayout)findViewById(R.id.info);
        infoExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the four strings under the keys "titulo", "desc", "gif"
                // and "video"; the countdown here is paused, not cancelled.
                Intent intent = new Intent(M3.this ,  DetailActCls.class);

                //Create the bundle
                Bundle bundle = new Bundle();

                //Add your data to bundle
                bundle.putString("titulo", titulo);
                bundle.putString("desc", desc);
                bundle.putString("gif", gif);
                bundle.putString("video", video);

                //Add the bundle to the intent
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });


        // tiempo que demora el ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it sets the starting timer length and the divisor for the
        // progress value.
        duration = Integer.parseInt("40");

        //Muro Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Ads load only for users with none of the three subscriptions.
            setUpBottomBanner();

        }

//comenzar
       ImageView continuar =   (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from timeRemaining rather than the full duration, so a pause at 17 s
                // left continues at 17 s.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue the countdown with the remaining time
                long continueTimeInMillis = timeRemaining;

                // Cancelling the previous timer first keeps two timers from ticking and writing
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(continueTimeInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing or leaving works through these flags. The timer stops on its next
                        // tick, within about 100 ms, and timeRemaining keeps the last value
                        // written.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 400, so 20000 ms left gives 20000 / 400 = 50 and
                            // the full 40000 ms gives 100; the value falls linearly to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update the timeRemaining variable to store the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Start the countdown
                countDownTimer.start();

                // ttsManager is created later in onCreate, but clicks are only delivered after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String messageword = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue((messageword));
                }

            }
        });

        //pause
        ImageView pausa =   (ImageView)findViewById(R.id.pausa);
        // Pause only stops the GIF and raises the flag; the timer cancels itself on its next tick
        // and timeRemaining keeps the last value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String messageword = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue((messageword));
                }
                isPaused = true;

            }
        });



//izquierda
       ImageView imageViewP3 =   (ImageView)findViewById(R.id.left);
        imageViewP3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags go up before leaving so the running timer cancels itself, and onStop
                // sees them set and does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String messageword = getResources().getString(R.string.pausa);
                    ttsManager.initQueue((messageword + ejercicioName));
                }

                // overridePendingTransition(0, 0) removes the switch animation, and finish() drops
                // this screen from the back stack.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });
//Derecha
        ImageView imageViewP4 =   (ImageView)findViewById(R.id.right);

        imageViewP4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String messageword = getResources().getString(R.string.pausa);
                    ttsManager.initQueue((messageword + ejercicioNext));
                }

                // Same destination and spoken text as a countdown that runs to the end.
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });


        // dialog cerrar rutina/clase
        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; no reference is kept.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // dialog compartir rutina/clase

        ImageView buttonShare =   findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain text share through the system chooser, so the user picks the receiving
                // app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar's fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Must run before any speech call; the click handlers and onCountdownFinish all use this
        // instance.
        ttsManager = new TTSManager();
        ttsManager.init(M3.this);

        // 40 * 1000 = 40000 ms, well within int range before widening to long.
        final long totalDuration = duration * 1000;

        // This first timer starts as soon as the screen is created, with no press needed.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This timer is stopped by the flags, checked here on each tick, or cancelled when
                // continue starts a new one.
                if (isPaused || isCanceled) {
                    cancel(); // Stop the countdown if it's paused or canceled
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the timeRemaining variable with the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Start the countdown
        countDownTimer.start();
//----------------------------------fin

        //*************INTER***************//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a new ad after each close so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
        //*************INTER***************//

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even if the countdown stays paused.
        gifImageView.startAnimation();

        // Clicking the continue button reuses its handler, rebuilding the timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; a paused or cancelled one is left alone, so it
        // does not auto-resume later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    /**
     * Without a call to super the activity does not close on back; the close dialog decides
     * instead.
     */
    @Override
    public void onBackPressed()
    {
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached from either timer's onFinish; the whistle and speech each follow their own
     * preference, both on by default.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String messageword = getResources().getString(R.string.pausa);
            ttsManager.initQueue((messageword + ejercicioNext));
        }

        Intent intent = new Intent(this, P4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests from the listed test device get test ads.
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

        //muro
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //muro
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        //muro
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //INTER
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Inner class so its handlers can reach the activity's flags, preferences and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes only the dialog and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button button = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button button2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit returns to Clase6Nivel2Entreno11; a new intent is used, and this
                    // activity is finished below.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class);
                    startActivity(intent);

                    // Any active subscription skips the interstitial
                    if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown at its next tick. The dialog is then dismissed and this
                    // activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continuing only closes the dialog; the countdown stays paused until the screen's
            // continue button is pressed.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }}
