/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise GIF from assets,
 * counts down 35 seconds on a text view and a progress bar, and then opens the next pause screen.
 * Pause, resume, the arrow buttons, the close dialog and the activity lifecycle all drive the
 * countdown through the shared isPaused and isCanceled flags and the timeRemaining value. Spoken
 * cues and a whistle are played according to the default preferences. Ads are shown only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Exercise length in seconds. It is used both to build the countdown length in milliseconds
     * and as the divisor that scales the progress bar.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick of the active countdown. Setting it to true makes the timer cancel itself
     * on its next tick, within 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left. Together with isPaused it tells onStop whether a running
     * countdown has to be resumed later.
     */
    private boolean isCanceled = false;

    private InterstitialAd mInterstitialAd;

    //Preference
    public static final String PREF_FILE = "MyPrfDB";
    //Test device ID for ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags live in this private file (mode 0), which is separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get the value of given key
    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a user with no stored purchase is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //Save the value for given key
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    //Para continuar con las pausas "next"
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume the
     * countdown automatically.
     */
    private boolean resumeOnStart = false;

    //Detail Act Cls
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Detail
        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        // Asset file name. It is read in onCreate and passed on to the detail screen.
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";
        // Spoken after the pause cue when this screen moves to the following pause screen. It uses
        // the same string resource as ejercicioName.
        ejercicioNext = getResources().getString(R.string.man_m9_3);

        //Toolbar
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // If the asset cannot be read, the IOException is swallowed and the screen works
            // without an animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies that the info listener captures and sends as the titulo, desc, gif and
        // video extras.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open. The user resumes it with
                // the continue button.
                isPaused = true;
                Intent i = new Intent(MainActivity13.this, DetailActCls.class);
                // Enviando variable de actividad 1 a actividad 2
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        //Lee settings de la app
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35 seconds, so the countdown below is 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(MainActivity13.this);
            }
        });

        //ENLUYANDO EL BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check the subscribe or not
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // When the monthly flag is true, the banner is hidden and no ad is loaded. The nested
            // checks only hide it again.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Without that flag, a banner request is made.
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Both flags are cleared before startTimer. Otherwise the new timer's first tick
                // would see them and cancel itself at once.
                isPaused = false;
                isCanceled = false;
                startTimer(timeRemaining);
                // "voz" defaults to true, so cues are spoken unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeechCOUNTDOWN = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mSpeechCOUNTDOWN);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeechPAUSE = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mSpeechPAUSE);
                }
                // Only isPaused is set, so timeRemaining keeps the value from the last live tick
                // for the continue button.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick. It also keeps
                // onStop from scheduling a resume, because this activity is about to finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mSpeechPAUSE = getResources().getString(R.string.pausa);
                    String proximo_ejer = ejercicioName;
                    ttsManager.initQueue(mSpeechPAUSE + proximo_ejer);
                }

                // The left arrow goes back to the previous pause screen, Pause_13.
                Intent ejer15 = new Intent(MainActivity13.this, Pause_13.class);
                MainActivity13.this.startActivity(ejer15);
                // Passing zero for both animations makes the switch between screens instant.
                MainActivity13.this.overridePendingTransition(0, 0);

                // finish() removes this screen from the back stack, so Back on the pause screen
                // does not return here.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mSpeechPAUSE = getResources().getString(R.string.pausa);
                    String proximo_ejer = ejercicioNext;
                    ttsManager.initQueue(mSpeechPAUSE + proximo_ejer);
                }

                // The right arrow skips ahead to Pause_14, the same screen the countdown opens
                // when it ends.
                Intent ejer15 = new Intent(MainActivity13.this, Pause_14.class);
                MainActivity13.this.startActivity(ejer15);
                MainActivity13.this.overridePendingTransition(0, 0);

                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the dialog also pauses the countdown. The dialog itself only decides
                // whether to leave the screen.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the other side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Assigned after the listeners above are registered. Those listeners read the field only
        // when clicked, so it is set by then.
        ttsManager.init(this);

        // 35 s becomes 35000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds left. For example, 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is remaining time over duration*10. For example, 35000/350 = 100 at
                    // the start, 17500/350 = 50 halfway, and it falls toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Only reached if no tick has cancelled the timer first.
                onCountdownFinish();
            }
        }.start();

        //INTERSTICIAL ADS Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new ad is loaded after each one is closed, so a later show has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so that an ad can be ready before the user leaves through the close dialog.
        requestNewInterstitial();
        //FIN INTERSTITIAL ADS
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted every time the screen becomes visible, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click, so this automatic resume happens only once per
            // stop.
            resumeOnStart = false;
            // Reuses the continue handler, which clears both flags, restarts from timeRemaining
            // and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running is interrupted and marked for resume. A
        // countdown paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving directly.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Building an instance creates and shows the dialog. The object is not kept anywhere.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: tapping outside or pressing Back dismisses the dialog, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog. The countdown resumes only
                    // when the continue button on the screen is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Returns to the workout screen of this class and ends the exercise.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false. The inner
                        // checks have no effect on the result.
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left, so onStop does not arrange a resume while the
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //FIN DE DIALOG CERRAR RUTINA

    private void onCountdownFinish() {
        // Zeroes the bar, since the last tick can leave a small value. For example, 400 ms gives
        // 400/350 = 1.
        progressBar.setProgress(0);
        // The whistle setting "pito" defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String mSpeechPAUSE = getResources().getString(R.string.pausa);
            String proximo_ejer = ejercicioNext;
            // Speaks the pause cue followed by the name in ejercicioNext before the pause screen
            // opens.
            ttsManager.initQueue(mSpeechPAUSE + proximo_ejer);
        }

        Intent ejer15 = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(ejer15);
        overridePendingTransition(0, 0);

        finish();
    }

    //ENLUYANDO EL BANNER
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        AdRequest mAdView = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdView);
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
        // The banner is paused, resumed and destroyed along with the activity. The null checks
        // cover the case where the view was never found.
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

    // Restarts the countdown from the remaining time after a pause
    private void startTimer(long millisInFuture) {
        // Cancels any earlier timer, so that two countdowns never tick together and both call
        // onCountdownFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Uses the same tick and finish logic as the timer in onCreate, but starts from the given
        // remaining time.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    //INTERSTICIAL ADS Interstitial Ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads into the single shared interstitial, which buttonSalir later shows.
        mInterstitialAd.loadAd(adRequest);
    }
    //FIN INTERSTITIAL ADS
}
