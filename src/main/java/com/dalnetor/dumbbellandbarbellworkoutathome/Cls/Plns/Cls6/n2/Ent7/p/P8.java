/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF from
 * the assets, counts down 35 seconds with a numeric label and a progress bar, and then opens the
 * M8 step. Pausing works through the shared isPaused and isCanceled flags, which each running
 * timer checks on every tick and uses to cancel itself. timeRemaining keeps the time left at the
 * last unpaused tick, so resuming starts a fresh timer from it. onStop and onStart pause and
 * resume a running countdown, and subscription flags in a private preference file decide whether
 * the banner and interstitial ads are loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.DialogInfoClases6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Speaks the exercise names and the pause and resume phrases, but only when the "voz"
     * preference is on, which defaults to true.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close buttons and by back; while it is true the next tick
     * cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or the exit dialog, so that a timer still ticking
     * cancels itself instead of updating this screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button builds its new timer
     * from this value. Until the first tick it is 0.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on every resume, so it always refers to the latest timer started.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes a countdown that the
     * activity itself stopped, but not one that was already paused.
     */
    private boolean resumeOnStart = false;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    /**
     * Length of the step in seconds; also the divisor that scales the progress bar.
     */
    private int duration;
    /**
     * Default preferences that hold the "pito" and "voz" switches, separate from the PREF_FILE
     * store.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioGif, ejercicio0Name, ejercicioDesc;
    String ejercicioVideo;

    /**
     * Private preference file that holds the subscription flags, keyed by the ids from
     * SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key is absent, so a subscription that was never recorded counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * commit writes synchronously, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases =  findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the GIF and the countdown before the class info dialog appears; the
                // countdown stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno7 infoClases = new DialogInfoClases6Nivel2Entreno7(P8.this);
            }
        });

        // Name spoken when the previous button leads back to M7.
        ejercicio0Name = getResources().getString(R.string.z49);


        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        // Hides exercise indicators ejer11 to ejer15 on this screen.
        ejer11 =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        AssetManager assetManager = getAssets();

        try {
            // Reads the whole GIF asset into a byte array, because GifImageView takes the image as
            // bytes instead of a stream.
            InputStream imageStream = assetManager.open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(imageStream);

            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ejer8 = findViewById(R.id.ejer8);
        // Sets ejer8 to the exercise icon and tints it with colorRojo, using SRC_IN so the icon's
        // shape keeps the tint colour.
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

       ImageView imageEjer = findViewById(R.id.image);
       imageEjer.setImageResource(R.drawable.clases_06);

        // Copied into final locals so the anonymous listener below captures the values as they are
        // set here.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //BOTON DE INFO DEL EJERCICIO

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
               // The timer is already paused when the detail screen opens, so the onStop that
               // follows leaves resumeOnStart false, and the countdown waits for continue after
               // returning.
               Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result: when it is true the banner is hidden, and when
        // it is false setUpBottomBanner loads an ad.
        boolean appTrialSubscribeMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (appTrialSubscribeMonthly){
            mBottomBanner.setVisibility(View.GONE);
            boolean appTrialSubscribeBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (appTrialSubscribeBiyearly){
                mBottomBanner.setVisibility(View.GONE);
                boolean appTrialSubscribeYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (appTrialSubscribeYearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length is 35 seconds, which gives 35000 ms for the timer below.
        duration = Integer.parseInt("35");

        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the edge that the fill grows from.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, with a tick every 100 ms.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {

                // A paused or cancelled timer only stops at its next tick, so a pause takes effect
                // within about 100 ms and timeRemaining keeps the last running value.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives a 0–100 scale: 35000 / 350 = 100 at the
                    // start, 17500 / 350 = 50 halfway. The label shows whole seconds, so 34999 ms
                    // shows 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            public void onFinish() {

                // The whistle and the spoken name both default to on when the preference is unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioFinish = ejercicioName;
                    ttsManager.initQueue(ejercicioFinish);
                }

                progressBar.setProgress(0);

                // Opens the next step with no transition animation; finishAffinity then finishes
                // this activity and those below it in the task that share its affinity.
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonC =  findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses; the countdown resumes only through continue,
                // or ends through the dialog's exit button.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, after pausing as the
                // other overlay actions do.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView imageContinuar =  findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Says the resume phrase and clears both flags before the new timer starts;
                // otherwise its first tick would cancel it.
                if (sharedPref.getBoolean("voz", true)) {
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The paused timer is cancelled first, and resuming starts a new one from
                // timeRemaining with the same display and progress formula.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Same tick and finish logic as the first timer, so resuming keeps the
                        // same display, progress scale and destination.
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioFinish = ejercicioName;
                            ttsManager.initQueue(ejercicioFinish);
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

        ImageView imagePausa =  findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag, so the running timer cancels itself on its next tick instead
                // of right away.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Weiter);
                }
            }
        });

        ImageView anterior =  findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer cancels itself; finish() removes only this
                // activity, while the natural end uses finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio14 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio14);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente =  findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same next step, M8, that the timer
                // would reach.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String saltar = ejercicioName;
                    ttsManager.initQueue(saltar);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ANUNCIO INTERSTICIAL

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources; the ad is loaded here and shown only from
        // the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loaded = mInterstitialAd.isLoaded();
        // Loads a new ad after each close, so a later exit has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // First load, so an ad may be ready before the exit dialog's button is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well, when resumeOnStart is still false. The resume goes
        // through performClick, so it runs the continue listener, resume phrase included, and
        // restarts from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets marked for resume; if the user had paused it, it
        // stays paused after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses, instead of finishing the activity right away.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //INTERSTICIAL REQUEST
    private void requestNewInterstitial() {
        // A new AdRequest with the test device registered is built for every load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        // Loads the banner only when the monthly subscription flag is false; the listener
        // callbacks are left empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    //DIALOG CERRAR CLASE
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // The dialog has no title, a transparent background, and can be dismissed by touching
            // outside or by back, which leaves the countdown paused.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends the workout screens and returns to Clase6Nivel2Entreno7, showing the
                    // interstitial only when the monthly flag is false; isCanceled stops any timer
                    // that is still ticking.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno7.class));
                    boolean appTrialSubscribeMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (appTrialSubscribeMonthly){
                        boolean appTrialSubscribeBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (appTrialSubscribeBiyearly){
                            boolean appTrial = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the continue button
                    // on the main screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume, pause and destroy; the null checks cover a
        // banner that was never assigned.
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
