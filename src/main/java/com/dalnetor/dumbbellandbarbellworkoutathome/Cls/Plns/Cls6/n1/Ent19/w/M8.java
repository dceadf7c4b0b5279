/*
 * Runs one timed exercise screen. It shows the exercise's title and animated GIF, counts down 35
 * seconds with a countdown text and a progress bar, then opens P9. Two shared flags, isPaused and
 * isCanceled, gate every timer tick: a tick that sees either one set cancels its timer, and the
 * continuar button builds a fresh timer from timeRemaining. onStop and onStart pause and resume
 * the countdown through resumeOnStart and a simulated continuar click. Spoken cues and a whistle
 * depend on the "voz" and "pito" flags in default preferences. A banner ad is requested only when
 * none of three subscription flags in "MyPrfDB" is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity{
    /**
     * Named preference file that holds the subscription flags; it is separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key yields false, so a device with no stored purchase counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously and returns a success flag, which is not checked here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it sets the first timer's total time and the divisor used
     * for progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read on every tick; setting either one stops the running timer within one 100
     * ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; continuar starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle saveIntance) {
        super.onCreate(saveIntance);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info_dialog = findViewById(R.id.buttonInfoClases);
        info_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing through isPaused lets the next tick cancel the timer; after the dialog,
                // only continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(M8.this);
            }
        });

        // The exercise data is fixed for this screen; ejercicioNext is the name announced when
        // moving to P9.
        this.ejercicioName = getResources().getString(R.string.z55);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z55);
        this.ejercicioGif = "z55.gif";
        this.ejercicioVideo = "yadSyxuu0DA";
        this.ejercicioNext = getResources().getString(R.string.z64);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // An IOException is swallowed, so a missing asset leaves the GIF view blank while the
        // timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies let the anonymous listener below capture the values for the detail screen's
        // extras.
        final String title = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_rl = findViewById(R.id.info);
        info_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M8.this, DetailActCls.class)
                        .putExtra("titulo", title)
                        .putExtra("desc", desc)
                        .putExtra("gif", gif)
                        .putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 35 seconds.
        duration = Integer.parseInt("35");

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any of the monthly, biyearly or yearly flags hides the banner; an ad is requested only
        // when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else setUpBottomBanner();
            }
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Create a new countdown timer with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration*10, which is 350 for 35 s; 35000 ms gives 100
                            // and 17500 ms gives 50, so progress runs from 100 down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the remaining time
                        } else {
                            // Cancelling from inside onTick is how a pause or cancel set by any
                            // button actually halts this timer.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // función Voz Resume
                if (sharedPref.getBoolean("voz", true)) {
                    final String textos = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but click listeners only run after
                    // onCreate returns, so it is already set here.
                    ttsManager.initQueue(textos);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // función Voz Pause
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // The flag is set after the announcement; the timer stops at its next tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer before this screen
                // finishes and P8 opens.
                isPaused = true;
                isCanceled = true;
                // función Voz Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.pausa);
                    final String next = ejercicioName;
                    ttsManager.initQueue(texto + next);
                }
                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);
                // Passing 0, 0 switches to the next screen with no transition animation.
                M8.this.overridePendingTransition(0, 0);
                M8.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button, but it announces and opens P9, the same target the
                // countdown reaches on its own.
                isPaused = true;
                isCanceled = true;
                // función Voz Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.pausa);
                    final String next = ejercicioNext;
                    ttsManager.initQueue(texto + next);
                }
                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                M8.this.overridePendingTransition(0, 0);
                M8.this.finish();
            }
        });


        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so creating the object is
                // the whole action.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares plain text through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M8.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes its fill drain in the opposite direction as the
        // progress drops toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //function Voz*
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize the timer with the total duration in milliseconds
        long totalDuration = duration * 1000;

        // Initialize the countdown timer2 with the total duration
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the remaining time
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, before the user presses anything.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, including the first, even when the timer is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continuar logic, so resuming rebuilds the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume, so a countdown the user paused stays
        // paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses the countdown and asks
        // through the dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for quitting the routine; it reads and sets the outer activity's
     * isCanceled flag.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);

            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or an outside touch dismiss it; the countdown stays paused in
            // every dismiss path.
            dialogo.setCancelable(true);
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogo.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonSalir = dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalirRutina = dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogo.findViewById(R.id.buttonContinuar);

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogo.dismiss();
                }
            });

            buttonSalirRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops any pending tick; finishAffinity closes the task's
                    // activities before the routine's screen is started again.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });

            dialogo.show();
        }
    }

    /**
     * Called from the onFinish of either timer; it is reached only if no pause or cancel stopped
     * the countdown first.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle setting defaults to on when the key has never been stored.
            SoundPool.playWhistle(getApplicationContext());
        }
        // función Voz Siguiente
        if (sharedPref.getBoolean("voz", true)) {
            final String texto = getResources().getString(R.string.pausa);
            final String next = ejercicioNext;
            // The pausa string and the next exercise name are joined and queued as one utterance.
            ttsManager.initQueue(texto + next);
        }
        // The natural end goes to P9, the same screen the right button opens.
        startActivity(new Intent(this, P9.class));
        overridePendingTransition(0, 0);
        M8.this.finish();
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with this ID as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner is paused, resumed and destroyed with the activity even when no ad was
        // requested for it.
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
