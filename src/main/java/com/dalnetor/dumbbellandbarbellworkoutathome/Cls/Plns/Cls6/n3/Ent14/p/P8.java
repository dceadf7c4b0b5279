/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and looping
 * GIF, counts down 50 seconds on a text view and a progress bar, and when the count ends it
 * optionally whistles and speaks, then opens the next screen (M8) and closes the task's earlier
 * activities. The flags isPaused and isCanceled are shared by every button handler, the lifecycle
 * methods and the timer callbacks. Pausing only sets isPaused, and the running timer cancels
 * itself on its next tick. Continue builds a fresh timer from timeRemaining. Ads are shown only
 * when the monthly subscription flag in the subscription preferences file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.Clase6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.DialogInfoClases6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * of which count as on when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds, set to 50 in onCreate; it sets the timer length and also
     * scales the progress value.
     */
    private int duration;


    private ProgressBar progressBar;

    //MI TIEMPO
    private GifImageView gifImageView;
    private TextView textView;

    /**
     * When set, the next timer tick cancels the timer instead of updating the UI; Continue clears
     * it.
     */
    private boolean isPaused;
    /**
     * Set when leaving through the left or right arrows or the exit dialog, so any tick that is
     * still pending cancels the timer.
     */
    private boolean isCanceled;
    /**
     * Holds millisUntilFinished from the last tick that ran while not paused; Continue starts its
     * new timer from this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it without resuming a
     * countdown the user paused.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;


    /**
     * ejer11 to ejer15 are hidden and ejer8 is tinted; ejer9 and ejer10 are declared but not
     * looked up in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * ejercicio0Name is spoken when stepping back with the left arrow; ejercicioName is the title
     * and is spoken on the right arrow and when the timer ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Separate preferences file that holds the subscription flags; it is distinct from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean   getSubscribeItemValueFromPref(final String PREF_NAME) {
        return getPreferenceObject().getBoolean(PREF_NAME, false);
    }
    public void saveSubscribeItemValueToPref(final String PREF_NAME, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        getPreferenceEditObject().putBoolean(PREF_NAME, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and its timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the GIF and the countdown; the dialog itself does
                // not resume them.
                gifImageView.stopAnimation();
                isPaused = true;

                //DIALOG INFO
                new DialogInfoClases6Nivel3Entreno14(P8.this);
            }
        });


        ejercicio0Name  = getResources().getString(R.string.z102);
        ejercicioName  = getResources().getString(R.string.z37);
        // Asset file name loaded into the GIF view below and passed to the detail screen.
        ejercicioGif = "z37.gif";
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Passed to the detail screen as its "video" extra.
        ejercicioVideo = "rOmAC7jScvU";

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // This screen uses only the first progress markers, so the last five are hidden.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);




        //titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory for setBytes; if it cannot be opened, the
            // exception is swallowed and the view gets no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolors the icon's opaque pixels red to mark this exercise's position.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_06);


        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String GifText = ejercicioGif;
        final String videoText = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF asset name and video id as
                // the extras titulo, desc, gif and video.
                Intent intent = new Intent(P8.this, DetailActCls.class);

                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", GifText);
                intent.putExtra("video", videoText);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is true, the banner is hidden; otherwise the
        // banner is loaded, whatever the biyearly and yearly flags hold.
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


        // iniciar parametros
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The result is 50, so the full run lasts 50 s.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the decreasing progress value drains from the opposite side.
        progressBar.setRotation(180);

        //MI TIEMPO
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 is computed in int and then widened, giving 50000 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100; // 100 ms for smooth progress bar
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // A tick that arrives after pausing cancels the timer, so the countdown stops
                // within about one 100 ms interval and timeRemaining keeps the value from the
                // previous tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is 50 * 10 = 500, so 50000 ms gives 100, 25000 ms gives 50 and
                    // anything under 500 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Actualizar timeRemaining en cada tick
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and the announcement of the exercise name both happen before the
                // next screen is opened.
                if(sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());

                if(sharedPref.getBoolean("voz",true)) {
                    String nextEjercicioName;
                        nextEjercicioName = ejercicioName;
                    ttsManager.initQueue(nextEjercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so M8 is
                // left as the screen to return to.
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the exit confirmation and pauses; choosing to continue in that dialog only
                // dismisses it.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody );
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        //BOTON CONTINUAR
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Continue also runs when onStart resumes after a stop, so this announcement is
                // spoken then as well.
                if(sharedPref.getBoolean("voz",true)) {
                    String training = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(training);
                }

                // startAnimation animacion
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                //MI TIEMPO
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; // 100 ms for smooth progress bar
                // Cancelling first keeps two timers from ticking together if Continue is pressed
                // while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The callbacks repeat those of the first timer, so the progress is still scaled
                // against the full 50 s: resuming at 20000 ms shows 40.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualizar timeRemaining en cada tick
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz",true)) {
                            String nextEjercicioName;
                                nextEjercicioName = ejercicioName;
                            ttsManager.initQueue(nextEjercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        //BOTON PAUSA
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing does not touch the timer directly; the next tick sees isPaused and
                // cancels it.
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String training = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(training);
                }
            }
        });

        //BOTON LEFT
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so a tick that is already queued cancels the timer instead of
                // updating views of this closing screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String nextEjercicioName;
                    nextEjercicioName = ejercicio0Name;
                    ttsManager.initQueue(nextEjercicioName);
                }
                    Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, only this activity is finished here.
                finish();
            }
        });

        //BOTON RIGHT
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String nextEjercicioName;
                    nextEjercicioName = ejercicioName;
                    ttsManager.initQueue(nextEjercicioName);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After each close a new ad is requested, so the next show has content ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        // The GIF follows visibility. A running countdown pauses while the activity is stopped and
        // resumes here.
        super.onStart();
        // startAnimation animacion
        gifImageView.startAnimation();
        // The flag is cleared before the click so that one stop leads to at most one automatic
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the Continue handler restarts the timer from timeRemaining and the GIF,
            // and may speak the continue prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is recorded for resume; if the user paused or left, it
        // stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for a tick, since the
            // activity is no longer visible.
            countDownTimer.cancel();
        }
        // Detente la animación cuando la actividad ya no está visible
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing the screen, and pauses the
        // countdown.
        new P8.DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }





    //INTERSTITIAL
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void requestNewInterstitial() {
        // Every request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }




    //BOTTOM BANNER
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener overrides only empty callbacks.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    private AdView mBottomBanner;

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle step is passed on to the banner; the null check covers a banner that was
        // never found.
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




    //DialogCerrarRutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless confirmation dialog with a transparent window background
         * as soon as it is constructed; no reference to the instance is kept.
         */
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also just dismisses it and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrardialog= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrardialog.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
                dialog.dismiss();
            }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task is cleared first and then the entry screen of this workout is
                    // started, so that screen is what remains after exit.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set after leaving, so any tick still pending cancels the timer.
                    isCanceled=true;
                }
            });
            // Only dismisses; the countdown stays paused until Continue is pressed on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
                dialog.dismiss();
            }
            });
            // Shown from the constructor, so creating the object is all callers do.
            dialog.show();

        }
    }

}
