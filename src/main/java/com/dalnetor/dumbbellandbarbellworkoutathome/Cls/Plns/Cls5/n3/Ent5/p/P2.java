/*
 * Runs one timed exercise screen: it shows a title, an animated GIF from assets and a countdown,
 * then moves to the next screen when the count ends. Timing comes from a CountDownTimer whose tick
 * handler reads the shared isPaused and isCanceled flags. Setting either flag makes the next tick
 * cancel that timer, and the continue control builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to halt and restart a running count while the activity is out of view.
 * Voice and whistle cues follow two toggles in the default preferences, and ads are skipped when
 * any of three subscription flags in a separate preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The anonymous listeners and timers created in onCreate keep reading and writing these fields
 * after onCreate returns, so all screen state lives here.
 */
public class P2 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags; sharedPref reads a different
     * store, the default preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed through addTestDevice to every ad request, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Default preferences, holding the "pito" toggle checked before the whistle and the "voz"
     * toggle checked before each spoken cue; both read as true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * The info, share, close, back and pause actions set this flag. A running timer sees it on its
     * next tick and cancels itself, so the count stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * The previous, next and exit actions set this flag. Like isPaused, it makes the next tick
     * cancel the timer, and it also keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a live tick; the continue action starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the count was running, and the next onStart clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the count in seconds.
     */
    private int duration;
    private android.widget.ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        //INICIO INFO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the count and the GIF, then constructs the info dialog with this
                // activity.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno5 mDialogClases = new DialogInfoClases5Nivel3Entreno5(P2.this);
            }
        });
        //FIN INFO

        ejercicio0Name =  getResources().getString(R.string.z11);

        ejercicioName =  getResources().getString(R.string.z15);
        ejercicioDesc =  getResources().getString(R.string.Desc_z15);
        ejercicioGif =  "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //INICIO TITULO
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //FIN TITULO

        //INICIO GIF
        gifImageView = findViewById(R.id.gifImageView);


        try {
            // The whole asset is read into memory because GifImageView takes the GIF as a byte
            // array.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the asset the screen goes on without an animation
        }
        //FIN GIF

        //INICIO MUSCULO
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but paints it in the given color.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);
        //FIN MUSCULO

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies for the listener below, which passes them as extras under the keys titulo,
        // desc, gif and video.
        final String ejercicioTitulo = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;

        //INICIO INFO
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the count. When this activity comes back it
                // stays paused, because onStop only arms a resume when isPaused was false.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls.class);
                intent.putExtra("titulo", ejercicioTitulo);
                intent.putExtra("desc", descripcion);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //End of Info button

        //INICIO BANNER
        mBottomBanner =  (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //FIN BANNER

        //INICIO PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //FIN PAUSA

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 50, the timer below runs for 50 000 ms and the progress divisor is 500.
        duration = Integer.parseInt("50");

        //INICIO TEMPORIZADOR
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill from the opposite end, so the drain runs
        // the other way.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The same TTSManager speaks every cue on this screen, from the timers and the buttons
        // alike.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The count starts at once on creation and ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated: 49 900 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left onto 0–100: 50 000 / 500 = 100, 25 000 ms gives 50, and
                    // any value under 500 ms gives 0.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never stops the timer directly; this branch cancels it on the first
                    // tick after either flag is set.
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle, then the spoken name, play only when their toggles are on. Both are
                // started before the screen changes.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String el = ejercicioName;
                    ttsManager.initQueue(el);
                }
                progressBar.setProgress(0);
                // Opens M2 without a transition animation. finishAffinity then closes this
                // activity together with those below it in the task.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        //FIN TEMPORIZADOR

        //INICIO CERRAR
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // The close icon acts the same as the back key: it shows the close dialog and pauses the
        // count and the GIF.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //FIN CERRAR

        //INICIO COMPARTIR
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the count. Coming back from the chooser leaves it paused until
                // the continue control is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //FIN COMPARTIR

        //INICIO CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String el =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(el);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still alive so that two timers never write to the same views.
                // The continue control may be pressed while the count is running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish handlers as the first timer, but the count starts from
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String el = ejercicioName;
                            ttsManager.initQueue(el);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        //FIN CONTINUAR

        //INICIO PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only raises the flag. The timer cancels itself on its next tick, leaving
                // timeRemaining at the last value it recorded.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String el = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(el);
                }
            }
        });
        //FIN PAUSA

        //INICIO ANTERIOR
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the timer and also keeps onStop from arming a resume while this
                // activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String el = ejercicio0Name;
                    ttsManager.initQueue(el);
                }

                // Opens M1 and closes only this activity, using finish rather than finishAffinity.
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //FIN ANTERIOR

        //INICIO SIGUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String el = ejercicioName;
                    ttsManager.initQueue(el);
                }

                // Goes to the same screen as a finished count does, but it uses finish, and it
                // plays no whistle.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //FIN SIGUIENTE

        //INICIO INTER
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built on the application context and loads in the background, ready
        // for the exit action.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a fresh ad each time one closes keeps one ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first ad straight away, before the exit action can call show.
        requestNewInterstitial();
        //FIN INTER
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF each time the activity becomes visible, including the first time after
        // onCreate.
        gifImageView.startAnimation();
        // True only after onStop halted a running count. Clicking the continue control runs its
        // handler, which builds a timer from timeRemaining and speaks its cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A count that is already paused or canceled is left alone, so returning to the screen
        // does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly; it opens the close dialog and pauses the count and
        // the GIF.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Runs only when no subscription flag is set; it loads a banner request tagged with the test
     * device id.
     */
    private void setUpBottomBanner() {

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
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate; the null check covers lookups that find no view.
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

    /**
     * Called once from onCreate and again every time an interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog, so callers create it and drop the reference;
     * the button listeners hold the local dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it. So does the close icon or
            // the continue button, and none of them restart the count: the continue control on the
            // screen must be pressed.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the task, then
                    // C5N3E5 is started.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E5.class);
                    startActivity(intent);

                    // The interstitial is shown only when none of the three subscription flags is
                    // set, the same test that decides on the banner.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Marks the count as canceled so that a running timer stops on its next tick
                    // and onStop does not arm a resume.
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

    private android.content.SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {

        android.content.SharedPreferences.Editor editor;

        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        editor = pref.edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device that never stored a flag counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously before it returns.
        editor.putBoolean(key, value).commit();
    }
}
