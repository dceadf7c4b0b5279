/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise name and animated
 * GIF, counts down 40 seconds on a progress bar and a text timer, and when the time runs out opens
 * M2. The isPaused and isCanceled flags link the controls to the timer: pause, info, share, close
 * and back set them, and the running CountDownTimer cancels itself on its next tick, leaving
 * timeRemaining at its last value. Resuming, from the play button or from onStart after onStop,
 * builds a new timer from timeRemaining. Subscription flags in a private preference file decide
 * whether the banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    /**
     * Exercise texts set in onCreate. The back button speaks ejercicio0Name; the timer end and the
     * next button speak ejercicioName.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Created in onCreate and shared by the timers and buttons to queue spoken cues.
     */
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Opens the PREF_FILE store in mode 0 (private to the app), which holds the subscription
     * flags. It is separate from sharedPref, which holds the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag was never saved, so a user with no stored purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseItemName) {
        return getPreferenceObject().getBoolean(purchaseItemName, false);
    }

    /**
     * commit() writes synchronously before returning, so a read right after it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String purchaseItemName, boolean value) {
        getPreferenceEditObject().putBoolean(purchaseItemName, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Both ad requests built in this class use this as their test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * isPaused makes the timer stop on its next tick. isCanceled also marks that the screen was
     * left or closed.
     */
    private boolean isPaused = false,isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled. The resumed
     * timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here, so the timer stops on its next 100 ms tick rather
                // than at once.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(P2.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView nameEjercicio = findViewById(R.id.titulo);
        nameEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array. If the asset cannot be opened, the
        // view stays empty and the countdown still runs.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored){
        }

        ImageView iconEjer = findViewById(R.id.ejer2);
        iconEjer.setImageResource(R.drawable.ic_ejercicios);
        iconEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);
        
        final String titu  = ejercicioName;
        final String  desc = ejercicioDesc;
        final String  gif =  ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the exercise text, GIF asset name and video id. The
                // timer stays paused until play is pressed.
                Intent acti = new Intent(P2.this, DetailActCls.class);
                acti.putExtra ("titulo", titu);
                acti.putExtra ("desc"  , desc);
                acti.putExtra ("gif"   ,  gif);
                acti.putExtra ("video" , video);
                startActivity(acti);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // inner checks only hide it again. When it is false the banner ad is loaded, even if the
        // biyearly or yearly flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds per exercise. duration is also the divisor in the progress formula of both
        // timers.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction in which it empties as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Runs for duration * 1000 ms, here 40000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress falls from 100 to 0. At the start 40000 / (40 * 10) = 100; with
                    // 20000 ms left it is 20000 / 400 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else{
                    // A paused or canceled timer stops itself here. Because timeRemaining is not
                    // updated on this path, it keeps the last running value for resume.
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and the spoken name default to on when the settings were never
                // stored.
                if (sharedPref.getBoolean("pito",true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                     String ejercicio = ejercicioName;
                     ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and the activities below it in its task, so M2
                // starts with no back stack. The arrow buttons use finish instead.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The timer is paused while it is
                // open.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser. The timer stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before the timer is rebuilt, when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // The old timer is canceled so that it and the new one do not both tick on the
                    // same views.
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, but the progress formula still divides by the full
                // duration, so the bar continues where it stopped. For example, a timer paused at
                // 25300 ms resumes at 25300 / 400 = 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: whistle, spoken name, empty bar, then M2
                    // with the task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF at once and the timer at its next tick. Play restarts both.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }

            }
        });


        ImageView backN = findViewById(R.id.left);
        backN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the running timer on its next tick, and because isPaused is
                // set, onStop does not plan a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                     String ejercicio = ejercicio0Name;
                     ttsManager.initQueue(ejercicio);
                }

                // Goes back to M1 and speaks the previous exercise name. finish removes only this
                // screen.
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView nextN = findViewById(R.id.right);
        nextN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                     String ejercicio = ejercicioName;
                     ttsManager.initQueue(ejercicio);
                }

                // Same destination as the timer end, but with no whistle and no progress reset,
                // and only this screen is finished.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is loaded for every user. It is shown only from the exit dialog, and
        // only when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A new ad is requested after each close so that a later exit has one loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed (){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // performClick reuses the play handler. It rebuilds the timer from timeRemaining and also
        // speaks the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume. A timer the user had paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows the dialog itself, and callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Ends the task, opens C5N2E14 and, unless the monthly flag is set, shows the
            // interstitial. isCanceled keeps any later tick from continuing the countdown.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity (new Intent (getApplicationContext(), C5N2E14.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }
            });

            // Only dismisses the dialog. The timer stays paused until play is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * super is not called, so back never closes the screen directly. It opens the exit dialog and
     * pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina (P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called at start-up and after each interstitial close.
     */
    private void requestNewInterstitial () {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener callbacks are empty. Loading starts before the listener is attached.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner .loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner, skipped when mBottomBanner is null.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner  != null) {
            mBottomBanner.destroy();
        }
    }
}
