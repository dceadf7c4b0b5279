/*
 * Runs a ten-second rest countdown before the exercise named by R.string.man_m3_7, showing its
 * title and animated GIF. When the countdown ends, it optionally whistles and speaks that exercise
 * name, then opens MainActivity2 and finishes the task's activities. One CountDownTimer at a time
 * updates the digits and a flipped progress bar. Every pause path sets isPaused or isCanceled, and
 * the running timer sees the flag on its next 100 ms tick and cancels itself. The resume button
 * builds a new timer from timeRemaining, and onStop/onStart reuse that button through
 * resumeOnStart. Subscription flags in a private preferences file decide whether the bottom banner
 * loads and whether the interstitial appears on quitting.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales progress: the divisor duration * 10 turns the
     * remaining milliseconds into 100 at the start and 0 at the end.
     */
    private int duration;
    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (speech) switches, which
     * both count as on when missing. These are separate from the subscription flags kept in
     * PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that leaves or covers the countdown. The timer cancels itself on the
     * next tick once this is true, and only the resume button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (back/next arrows, quitting). Like isPaused, it
     * stops the timer, and onStop leaves a canceled screen alone.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, so a resume can start a new timer from that
     * point instead of from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes automatically
     * only in that case and not after a manual pause.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file holds boolean subscription flags keyed by the
     * SubsActivity ids.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // A flag never written counts as not subscribed, so banner and interstitial ads are on by
        // default.
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit() writes synchronously, so a read right after the save sees the new value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Portrait is forced before the layout is inflated, which avoids a rotation recreating the
        // activity and its timer mid-countdown.
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Ejercicio01
        ejercicio0Name = getResources().getString(R.string.man_m3_1);

        //Ejercicio 02
        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from the APK assets into memory for the GIF view. If the asset
            // cannot be opened, the IOException is swallowed and the view stays without an image
            // while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Icono Ejercicios
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = this.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);
        // Final copies are needed because the anonymous click listener below captures them.
        final String title, desc, gif, video;
        title = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;
        LinearLayout tutorial = findViewById(R.id.info);
        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before opening the tutorial. On return, onStop has already
                // seen isPaused true, so resumeOnStart stays false and the user must tap resume.
                isPaused=true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is requested only when the monthly flag is false. With that flag true, the
        // banner is hidden regardless of the other two flags.
        if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timerValue = ("10");
        // The value is always 10, so millisInFuture below is 10 000 ms.
        duration = Integer.parseInt(timerValue);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress value drain the bar from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is created here, before any timer callback or button can queue speech.
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        ImageView buttonInfo4 = findViewById(R.id.buttonInfoClases);
        buttonInfo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoGiantSet(Pause_2.this);
            }
        });

        //Aqui empieza la cuenta atrás
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!(isPaused || isCanceled)) {
                    textView.setText((String.valueOf(millisUntilFinished / 1000)));
                    int period = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(period);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer has no outside handle for stopping on pause, so it stops itself
                    // here. A pause therefore takes effect within one tick, and timeRemaining
                    // keeps the last value written before the flag was set.
                    cancel();
                }
            }

            public void onFinish() {
                boolean isPitoChecked = sharedPref.getBoolean("pito", true);
                if (isPitoChecked) SoundPool.playWhistle(getApplicationContext());
                boolean isYourBooleanPreference = sharedPref.getBoolean("voz", true);
                if (isYourBooleanPreference) {
                    String ejercicio;
                    ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity2 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose =findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused local is enough. The
                // countdown stays paused after the dialog is dismissed until resume is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView compartir =findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sharing pauses the countdown because the chooser covers the screen. The paused
                // state survives onStop for the same reason as the tutorial.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase first, then restarts the GIF and clears both flags
                // before the new timer starts. Without clearing them, the new timer would cancel
                // itself on its first tick.
                boolean isYourBooleanPreference1 = sharedPref.getBoolean("voz", true);
                if (isYourBooleanPreference1) {
                    String reanudar;
                    reanudar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reanudar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume starts a fresh timer from the last remaining time, after cancelling the
                // earlier one. Progress still divides by the full duration, so the
                // bar continues from where it stopped instead of refilling.
                long millisInFuture1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!(isPaused || isCanceled)) {
                            textView.setText((String.valueOf(millisUntilFinished / 1000)));
                            // Divides by the full duration, not by millisInFuture1. For example,
                            // resuming at 4 000 ms shows progress 40 and counts down from there.
                            int period = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(period);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: whistle, speak the exercise name, open
                    // MainActivity2 and clear the task's activities.
                    public void onFinish() {

                        String ejercicio;
                        ejercicio = ejercicioName;
                        boolean isPitoChecked = sharedPref.getBoolean("pito", true);
                        if (isPitoChecked) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer sees it on its next tick and
                // cancels itself.
                isPaused = true;
                boolean isYourBooleanPreference1 = sharedPref.getBoolean("voz", true);
                if (isYourBooleanPreference1) {
                    String pausar;
                    pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and cannot reach onFinish
                // and open MainActivity2 on top of MainActivity1.
                isPaused=true;
                isCanceled=true;
                boolean isYourBooleanPreference = sharedPref.getBoolean("voz", true);
                if (isYourBooleanPreference) {
                    String no;
                    // Speaks the name of the exercise that MainActivity1 shows, not the one this
                    // rest screen leads to.
                    no= ejercicio0Name;
                    ttsManager.initQueue(no);
                }
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike finishAffinity in onFinish, so only this screen is
                // removed from the stack.
                finish();
            }
        });

        ImageView skipToNext =findViewById(R.id.right);
        skipToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping goes straight to MainActivity2, and the flags stop the countdown from
                // starting it a second time.
                isPaused=true;
                isCanceled=true;
                boolean isYourBooleanPreference = sharedPref.getBoolean("voz", true);
                if (isYourBooleanPreference) {
                    String no;
                    no= ejercicioName;
                    ttsManager.initQueue(no);
                }
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Anuncio intersticial de Admob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, another is requested, so one is loading or ready
        // the next time the quit dialog is used.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including right after creation and after returning from
        // the tutorial or share chooser. The countdown may still be paused at that point.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so an automatic resume also speaks the resume
            // phrase and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for automatic resume. A
        // screen already paused or canceled keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key opens the quit dialog instead of
        // leaving, and it pauses the countdown like the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * A quit-confirmation dialog that builds and shows itself in its constructor. The close icon
     * and the continue button only dismiss it, leaving the countdown paused. The exit button
     * leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just as the close icon
            // does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started and this activity finished below. isCanceled
                    // then keeps any countdown from finishing here later.
                    Intent i = new Intent(getApplicationContext(), Clase3ActivityNivel_3.class);
                    startActivity(i);
                    // The interstitial is shown only when the monthly flag is false, matching the
                    // banner rule in onCreate.
                    if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Used both at creation and after each closed interstitial. Each call builds a new request
     * that marks the DEVICE_ID device as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner is loaded only from onCreate, and only for users without the monthly flag.
        // Otherwise the view stays hidden and never loads.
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
        // The null check covers the case where the banner view was not found in the layout.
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
            // Releases the banner's resources when the activity is destroyed, whether or not an ad
            // was ever loaded.
            mBottomBanner.destroy();
        }
    }
}
