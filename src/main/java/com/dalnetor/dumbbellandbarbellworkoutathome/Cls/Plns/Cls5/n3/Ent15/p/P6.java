/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, then counts down 40 seconds on a text timer and a progress bar before
 * opening M6. Pause, info, share, close and back all set isPaused, and the countdown only stops at
 * its next 100 ms tick once it sees that flag; continuar swaps in a new timer started from
 * timeRemaining. The left and right arrows set isCanceled and jump to M5 or M6 at once. Voice
 * prompts and a whistle follow the "voz" and "pito" flags in the default preferences, while ads
 * depend on the monthly subscription flag in the "MyPrfDB" preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Passed to every ad request builder below as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences read into sharedPref for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    /**
     * Set by any action that should halt the countdown; both timers read it on each tick and
     * cancel themselves, so the stop lags by up to one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog; unlike isPaused alone, it
     * also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, written by both timers and used by continuar as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was still running, so onStart can restart it by simulating
     * a tap on continuar.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it is also the base of the progress calculation, even for a
     * resumed timer.
     */
    private int duration;
    private android.content.SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return  pref.edit();
    }
    /**
     * Returns false for a key that was never stored, and the ad logic treats that as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the flag is saved.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused before the info dialog opens halts the
                // countdown at its next tick; it stays paused until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(P6.this);
            }
        });


        //Declaración Variables Globales
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        //seteo titulo
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //seteo gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // If the asset can't be opened or read, the exception is swallowed and the GIF view stays
        // empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignore) {
        }

        //Ejercicio actual en rojo en selector
        ImageView ej6 = (ImageView) findViewById(R.id.ejer6);
        ej6.setImageResource(R.drawable.ic_ejercicios);
        ej6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //seteo info clases
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // These final copies let the anonymous click listener capture the values as they are at
        // this point.
        final String  titu = ejercicioName, des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses this countdown. Coming back does not resume it
                // by itself, because isPaused is already true when onStop runs, so no resume is
                // scheduled.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });



        //Banner ad view
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Handle Actual Banner Ad Loading
        //Check If Monthly Subscribed It's Own Or No
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides whether the banner loads. When it is false,
        // setUpBottomBanner runs whatever the biyearly and yearly flags hold. The nested checks
        // run only when monthly is true, and they hide a banner that is already hidden.
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);
            //Check If Biyearly Subscribed It's Own Or No
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                //Check If Year Subscribed It's Own Or No
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //ON NO SUBCRIPTION
            setUpBottomBanner();
        }
        //FIN CARGAR BANNER ADS



        TextView p = (TextView) findViewById(R.id.textPausa);
        p.setText(R.string.preparate);


        //Obtengo tiempo del ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed here at 40 seconds rather than read from sharedPref.
        String time = "40";
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar so its fill is drawn from the opposite side.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // initialize CountDownTimer (tiempo en milesimas,intervalo de conteo)

        // create the timer


        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pausing happens here, not in the click handlers: the timer cancels itself
                    // from inside the tick, and timeRemaining keeps the value from the previous
                    // tick.
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Turns the time left into a share of the full duration. The divisor is 40*10
                    // = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int s = (int) (((millisUntilFinished) / ((duration*10) * 1)));
                    progressBar.setProgress(s);
                    // Save Remaining Time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both flags default to true when never set, so the whistle and voice are on by
                // default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String t = ejercicioName;
                    // Speaks the same text shown as this screen's title while moving on to M6.
                    ttsManager.initQueue(t);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it that share its
                // affinity, so pressing back from M6 does not return here.
                finishAffinity();
            }
        }.start();




        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog is enough to show it. The timer is flagged to pause at the
                // same moment, and closing the dialog without exiting leaves it paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system chooser; the countdown stays paused after
                // returning.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }});



        // Resumes by cancelling the old timer and starting a new countdown from the saved
        // timeRemaining.
        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume prompt is spoken only when voice is on.
                if(sharedPref.getBoolean("voz", true)){
                // Salida de voz
                    final String t = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(t);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first stops two timers from running together. If
                // continuar is tapped while the countdown is still going, both would otherwise
                // write to timeRemaining and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer keeps the 100 ms interval. Its progress still divides by the
                // full duration, so the bar carries on from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int s = (int) (((millisUntilFinished) / ((duration*10) * 1)));
                            progressBar.setProgress(s);
                            // Save Remaining Time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String t = ejercicioName;
                            ttsManager.initQueue(t);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Button Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer notices it on its next tick and
                // cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String t = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(t);
                }
            }
        });



        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the running timer and keeps onStop
                // from scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, which comes from a different string resource than
                    // this screen's title, on the way to M5.
                    String t = ejercicio0Name;
                    ttsManager.initQueue(t);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the left arrow, but skips ahead to M6 and speaks this screen's name,
                // just as onFinish does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String t = ejercicioName;
                    ttsManager.initQueue(t);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //Iniciar intersticial ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Prepara el anuncio Intesticial.
        if(!mInterstitialAd.isLoaded()) {}
        // Loading a new ad after each close keeps one ready for the next show() in the exit
        // dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad may be ready by the time the user exits.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resume the GifImageView if paused
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the continuar handler, which also speaks the resume prompt when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A countdown that is already
        // paused or cancelled stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pausing the GifImageView
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


        // Back does not leave the screen; it opens the exit dialog and pauses, like the close
        // button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds, wires and shows the exit confirmation dialog entirely in its constructor; as an
     * inner class it reaches the activity's fields and methods directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on an outside tap or back press, which
            // again leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this activity and those below it with the same affinity, then opens
                    // C5N3E15.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E15.class));

                    //Check If Monthly Subscribed It's Own Or No
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when it is false, and the nested reads change nothing.
                    if (monthly) {
                        //Check If Biyearly Subscribed It's Own Or No
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly) {
                            //Check If Year Subscribed It's Own Or No
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //ON NO SUBCRIPTION
                        //Muestro intersticial
                        mInterstitialAd.show();
                    }
                    // isPaused is already true from opening the dialog; isCanceled also keeps
                    // onStop from arranging a resume as the activity closes.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the timer; the user still has to tap continuar.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Handle Interstitial Ad Loading
    private void requestNewInterstitial() {
        // Each load builds a fresh request that carries DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Handle Actual Banner Ad Loading
    private void setUpBottomBanner() {
        // Request the banner ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner needs no extra handling when it loads or closes.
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
        // The banner is paused and resumed with the activity even when it was hidden and never
        // loaded; the null checks cover a missing view.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }



}
