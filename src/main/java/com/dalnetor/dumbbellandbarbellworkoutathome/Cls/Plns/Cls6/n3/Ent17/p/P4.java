/*
 * Runs one timed exercise step of a workout routine: it plays the exercise GIF from assets, counts
 * down 40 seconds on a progress bar and label, then whistles or speaks depending on settings and
 * opens M4 while closing the task stack. Pausing only sets flags. The running CountDownTimer
 * cancels itself on its next tick and records the time left in timeRemaining, which the continue
 * button uses to build a fresh timer. onStop and onStart reuse the same flags to pause
 * automatically and resume through the continue button. Banner and interstitial ads load unless
 * the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.DialogInfoClases6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity with no outside callers shown. All of its state lives in the fields below and is shared
 * between the anonymous listeners, the timers and the lifecycle methods.
 */
public class P4 extends AppCompatActivity {

    /**
     * Exercise texts and assets are set once in onCreate. The listeners and timers read them
     * later.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Name of the private preferences file holding the subscription flags. It is separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Length of the step in seconds. It sets the first timer's length and is also the divisor in
     * the progress formula of every timer.
     */
    private int duration;
    private TTSManager ttsManager = null;

    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * isPaused stops the countdown without leaving the screen. isCanceled marks that the screen is
     * being left. While either is true, a tick cancels its timer instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continuing restarts from this
     * value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes just that case
     * and not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Added to every AdRequest built here as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the same file is used by both the read and the write
     * helpers.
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
     * Returns false when the key has never been saved, so a missing flag counts as not subscribed
     * and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String prefKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(prefKey,false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String prefKey, boolean value) {
        getPreferenceEditObject().putBoolean(prefKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // OnClick Button Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused makes the countdown cancel itself on its next
        // tick, which comes within 100 ms, while the info dialog is open.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel3Entreno17 dialogError = new DialogInfoClases6Nivel3Entreno17(P4.this);
            }
        });

        // ejercicio0Name belongs to the previous step and is spoken when going back. ejercicioName
        // is spoken when the countdown ends or the user skips forward.
        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "diViHOkOZyg";

        // The shared layout has indicators up to ejer15. This step hides ejer11 through ejer15.
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView textEjercicioTitulo = findViewById(R.id.titulo);
        textEjercicioTitulo.setText(ejercicioName);

        // If the asset cannot be read, the exception is swallowed and the screen runs with no
        // animation.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icon = findViewById(R.id.ejer4);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageEjercicio = findViewById(R.id.image);
        imageEjercicio.setImageResource(R.drawable.clases_06);

        // Local copies that the info listener captures and passes as extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String  gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Only the monthly flag decides. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. When it is false, the banner loads
        // whatever the other flags hold.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) settings come from the default preferences, and
        // both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The string "40" parses to 40, so the first timer runs 40 × 1000 = 40000 ms with a tick
        // every 100 ms.
        final String durac = "40";
        duration = Integer.parseInt(durac);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value drains from the opposite end of the
        // bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialized with this activity before any speech is queued by a timer or button.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Progress bar and logic here
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // The label shows whole seconds truncated, so 39950 ms reads 39. Progress is
            // millisUntilFinished / (duration × 10). With duration 40 the divisor is 400, so 20000
            // ms gives 50 and 40000 ms gives 100.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress =
                            (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how a pause takes effect. The timer stops itself, and timeRemaining
                    // keeps the last value written while it was running.
                    this.cancel();
                }
            }
            // Runs only if no tick cancelled the timer, meaning the step ran to the end without
            // pause or navigation.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                (P4.this).overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in the task, so M4 is
                // left as the remaining screen.
                finishAffinity();
            }
        }.start();

        // OnClick Button Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opening the exit dialog also pauses the countdown. Dismissing the dialog does not resume
        // it, so the user must press continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        // OnClick Button Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        // Evento OnClick sobre el boton Continuar al hacer click en el ImageView
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes after any pause, and onStart also calls it through performClick. It queues the
        // spoken "continue" text when voice is enabled.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A new timer is built because a cancelled CountDownTimer cannot be resumed. The
                // old one is cancelled first.
                long timeNextEx = timeRemaining;

                // Progress bar and logic here
                if (countDownTimer != null) {
                    // The old timer may already have cancelled itself. Cancelling it again ensures
                    // only one timer drives the label and progress bar.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the saved
                // remainder. For example, pausing at 12300 ms starts a 12300 ms timer, so the
                // progress bar continues from 12300 / 400 = 30.
                countDownTimer = new CountDownTimer(timeNextEx, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress =
                                    (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        (P4.this).overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

            // Evento OnClick sobre el boton Pausa al hacer click en el ImageView
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag and does not cancel the timer, so the running timer stops itself
        // within one 100 ms tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Evento OnClick sobre el boton izquierdo para retroceder al hacer click en el ImageView
        ImageView izquierda = findViewById(R.id.left);
        // Both flags are set so the running timer cancels itself and cannot fire onFinish after
        // leaving. This goes back to M3 with no transition animation and finishes only this
        // activity.
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text0 = ejercicio0Name;
                    ttsManager.initQueue(text0);
                }

                Intent intentP3 = new Intent(P4.this, M3.class);
                startActivity(intentP3);
                P4.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Evento OnClick sobre el boton derecho para avanzar al hacer click en el ImageView
        ImageView derecha = findViewById(R.id.right);
        // Skips the rest of the countdown and opens M4 directly. Unlike a natural finish, it plays
        // no whistle and uses finish() instead of finishAffinity().
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intentP5 = new Intent(P4.this, M4.class);
                startActivity(intentP5);
                P4.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded at start so it can be shown when the user exits through the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an ad is closed, the next one is requested right away so a loaded ad stays
        // available.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });


        requestNewInterstitial();

    }

    /**
     * Restarts the GIF on every start. It resumes the countdown only when onStop paused a running
     * one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown the user already paused or cancelled is left alone, so returning to the app
     * keeps it paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back opens the exit dialog and pauses the step instead of leaving.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Loads a new interstitial into the shared mInterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly flag is false. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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

    // Called when leaving the activity
    @Override
    public void onPause() {
        // The banner follows the activity lifecycle. The null check covers the case where the view
        // lookup returned nothing.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialog que sale al arcaer al presionar boton close
    private class DialogCerrarRutina {
        /**
         * Everything happens in the constructor. Creating the object builds and shows the dialog,
         * so callers keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close= dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaves the whole routine. It clears the task, reopens the routine screen
            // Clase6Nivel3Entreno17 and marks the countdown cancelled so the paused timer cannot
            // resume.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class));

                    // Same decision as the banner: the interstitial is shown only when the monthly
                    // flag is false. The nested calls have no effect on the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                }
            });

            // Only closes the dialog. isPaused stays true, so the countdown still waits for the
            // on-screen continue button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // setCancelable(true) means Back or an outside tap also dismisses it without resuming.
            dialog.show();
        }
    }

}
