/*
 * Runs one timed exercise screen: it loads an animated GIF from assets, counts down 50 seconds
 * with a text counter and a progress bar, and then opens M6 with an optional whistle and spoken
 * cue. The pause, info, share, close and back controls, and the next and previous arrows, change
 * two shared flags, isPaused and isCanceled. Every timer tick reads those flags and cancels the
 * timer when either is set. Resuming builds a fresh timer from the saved timeRemaining.
 * Subscription flags in a private preferences file decide whether the banner and the interstitial
 * ad are used, and onStop and onStart pause and resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Default app preferences, which hold the "pito" (whistle) and "voz" (voice) toggles. This is
     * a separate store from PREF_FILE, which holds only the subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets the first timer's length and also scales the progress
     * bar in every tick, including after a resume.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Neither flag stops a timer by itself. The next tick, within 100 ms, sees the flag and
     * cancels that timer, and onStop also reads both flags to decide whether to resume later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while unpaused. The continue button starts
     * the replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes just that
     * case.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key yields false, so a subscription never recorded counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    ImageView ejer11,ejer12,ejer13,ejer14,ejer15,ejer10,ejer8,ejer9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  isPaused = true;
                DialogInfoClases5Nivel2Entreno9 dialogInfoTraining4 = new DialogInfoClases5Nivel2Entreno9(P6.this);
            }
        });

        // Name that the left arrow speaks before it opens M5.
        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        // Five unused exercise slots in the shared layout are hidden. The other slots keep their
        // layout visibility.
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView titulo_txt = findViewById(R.id.titulo); titulo_txt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Cargar el archivo GIF desde la carpeta assets
        try {
            // The whole GIF is read into memory before it is handed to the view. If opening or
            // reading fails, the exception is swallowed, no GIF is set, and the countdown still
            // starts below.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Establecer los bytes de la imagen en GifImageView
            gifImageView.setBytes(gifBytes);

            // Iniciar la animación
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        

        ImageView ejer6 = findViewById(R.id.ejer6);ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha and replaces its colours with the red colour resource.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView nivel = findViewById(R.id.image);ImageView buttonShare = findViewById(R.id.buttonShare);
        nivel.setImageResource(R.drawable.clases_05);

        // Final locals fix the values that the info listener below places into the DetailActCls
        // intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  isPaused = true;
                Intent detail = new Intent(P6.this, DetailActCls.class);
                detail.putExtra("titulo",titulo);
                detail.putExtra("desc",desc);
                detail.putExtra("gif",gif);
                detail.putExtra("video",video);
                startActivity(detail);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner. Ads load only when none of the
        // flags is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Setup Admob Banner
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P6.this);

        // Parses to 50, so the countdown lasts 50 seconds.
        duration = Integer.parseInt("50");

        // The bar is drawn rotated half a turn, so it shrinks from the opposite side as progress
        // falls.
        progressBar = findViewById(R.id.progressBar); progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager(); ttsManager.init(P6.this);

        // 50 × 1000 = 50,000 ms in total, with a tick about every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, so 49,999 ms shows "49".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is the percentage of the full duration that is left: 50,000 / (50 ×
                    // 10) = 100, 25,000 / 500 = 50, and anything under 500 ms gives 0.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress((progress));
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick stops later ticks and onFinish. timeRemaining
                    // keeps the value from the last running tick.
                    cancel();
                }
            }
            @Override
            public void onFinish() {

                // Both toggles default to true, so the whistle and the voice are on unless the
                // preference was stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String exe = ejercicioName;
                    ttsManager.initQueue(exe);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so M6 is left as the new screen with no transition
                // animation.
                Intent m6 = new Intent(P6.this, M6.class);
                startActivity(m6);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the reference is not
                // used. Setting isPaused makes the next tick cancel the timer while the dialog is
                // open.
                P6.DialogCerrarRutina dialog = new P6.DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share sent through the system chooser. The countdown is paused first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spoken resume cue, played only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String aniadir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(aniadir);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Crear un nuevo contador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved time, but progress is still divided by the
                // full duration. For example, resuming at 30,000 ms shows 30,000 / 500 = 60, which
                // matches where the bar stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress((progress));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {

                        // Same finishing steps as the first timer: optional whistle and spoken
                        // name, an empty bar, then M6 with finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exe = ejercicioName;
                            ttsManager.initQueue(exe);
                        }

                        progressBar.setProgress(0);

                        Intent m6 = new Intent(P6.this, M6.class);
                        startActivity(m6);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }

        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag. The timer cancels itself on its
                // next tick, and the continue button is the way back.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String aniadir = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(aniadir);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not mark this screen for resuming. Unlike onFinish, this path uses finish(),
                // which closes only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exe = ejercicio0Name;
                    ttsManager.initQueue(exe);
                }

                Intent m5 = new Intent(P6.this, M5.class);
                startActivity(m5);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but it speaks this screen's exercise name and opens M6.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exe = ejercicioName;
                    ttsManager.initQueue(exe);
                }

                Intent m6 = new Intent(P6.this, M6.class); startActivity(m6);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The close listener reloads an ad each time one is dismissed, so a later exit can show a
        // fresh one. The first load is requested just below.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });


        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, and also right after onCreate, where the GIF is
        // already playing.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which restarts the timer from timeRemaining
            // and speaks the resume cue when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resuming. If the user
        // had already paused, the screen stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the close dialog and pauses the countdown, just
        // as the close button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    private void requestNewInterstitial() {

        // The builder registers DEVICE_ID as a test device for this request. The banner request
        // below does the same.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener has no effect on the banner's behaviour.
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
     * Exit confirmation that is built entirely in its constructor. Creating an instance shows it
     * at once, and no reference needs to be kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it, like the close and continue
            // buttons. In each case the countdown stays paused until the continue control is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Finishes this task's affinity stack, starts C5N2E9, and then shows the
                    // interstitial only to users with none of the three subscription flags.
                    finishAffinity();

                    Intent pln = new Intent(getApplicationContext(), C5N2E9.class);
                    startActivity(pln);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled, so any pending tick stops the timer
                    // instead of updating views.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the banner is assigned in onCreate. Pausing and resuming it follows the
        // activity's own lifecycle.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
