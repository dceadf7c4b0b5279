/*
 * Runs one timed exercise step of a workout circuit. It shows the exercise name, a category image
 * and an animated GIF read from assets, then counts down 50 seconds, updating a seconds label and
 * a progress bar every 100 ms. When the countdown ends it plays a whistle and speaks a closing
 * phrase, each only if its setting allows. The buttons share the fields isPaused, isCanceled,
 * timeRemaining and countDownTimer to pause, resume or stop the countdown, open info or detail
 * screens, share, go back to P15, or leave for C5N3E2 through a close dialog. Banner and
 * interstitial ads appear only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Countdown length in seconds, parsed from a fixed string in onCreate; the progress formula
     * divides by duration * 10, so it must not be zero.
     */
    private int duration;
    /**
     * Default app preferences, read for the "voz" (speech) and "pito" (whistle) toggles; both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file holding subscription flags, separate from the default
     * preferences used for speech and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //to get the current subscription status
    public boolean getSubscribeItemValueFromPref(String item_name) {
        // An item that was never stored reads as false, so a fresh install counts as unsubscribed
        // and gets ads.
        return getPreferenceObject().getBoolean(item_name, false);
    }

    //to update the current subscription status
    public void saveSubscribeItemValueToPref(String item_name, boolean value) {
        // commit() writes synchronously and its success result is ignored.
        getPreferenceEditObject().putBoolean(item_name, value).commit();

    }

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Stops the GIF and flags a pause before the dialog opens; the running timer sees
                // isPaused on its next tick and cancels itself, leaving timeRemaining at the last
                // value shown.
                new DialogInfoClases5Nivel3Entreno2(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Asset file name that onCreate opens below and that is also passed to the detail screen.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        //Titulo del Ejercicio
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Imagen Categoria
        final ImageView categoria = findViewById(R.id.image);
        categoria.setImageResource(R.drawable.clases_05);

        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // Set the image in bytes to the GifImageView
        InputStream is = null;
        try {
            is = getAssets().open(ejercicioGif);
            // Reads the whole GIF into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened, the exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

                isPaused = true;
                // Passes the title, description, GIF name and video id as extras so the detail
                // screen can show the same exercise; the countdown is paused first.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                M15.this.startActivity(intent);
            }
        });

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);


        //Shared Pref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Fixed step length: 50 seconds, that is, 50,000 ms once multiplied in onCreate.
        final String timer = "50";

        duration = Integer.parseInt(timer);

        ImageView ejer11 = findViewById(R.id.ejer11);
        // Only the first tool icon (ejer10) stays visible; the other icon slots are hidden for
        // this step.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Banner de Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Remover Mostrar Banner, si el usuario no se ha suscrito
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

        //Boton Continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so two timers never tick at once and both write
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining, the value saved by the last tick, rather than from
                // the full duration. Before the first tick it is still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds left; for example, 12,345 ms
                            // shows "12".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 50 this divides by 500, so progress runs from 100 at
                            // 50,000 ms down to 0. For example, 12,345 ms gives 24.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speaks the resume phrase only when the "voz" setting is on or has never been
                // set.
                if (sharedPref.getBoolean("voz", true)) {
                    String csn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue((csn));
                }
            }
        });

        //Boton Pausa
        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String psn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue((psn));
                }
                // Pausing only sets the flag; the timer cancels itself on its next tick, so it may
                // run for up to one more 100 ms interval.
                isPaused = true;
            }
        });

        //Boton Anterior
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Sets both flags so the running timer cancels itself on its next tick before this
                // activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String csn = getResources().getString(R.string.pausa);
                    String cicio = ejercicioName;
                    // Queues the pause phrase followed by the exercise name as one utterance.
                    ttsManager.initQueue((csn + cicio));
                }
                Intent startIntent = new Intent(M15.this, P15.class);
                M15.this.startActivity(startIntent);
                // Passing 0 for both animations switches to P15 without a visible transition;
                // finish() removes this step from the back stack.
                M15.this.overridePendingTransition(0, 0);
                M15.this.finish();
            }
        });

        //Boton Siguiente
        final ImageView right = findViewById(R.id.right);
        // The next button is hidden, so this step only goes back to P15 or closes through the
        // dialog.
        right.setVisibility(View.GONE);

        //Boton Cerrar Circuito
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the close-circuit dialog and pauses; the countdown stops on its next tick
                // but can be restarted with the continue button.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton share
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is created here, after the button listeners are set up. Its initQueue is
        // called only from those listeners and from onCountdownFinish, all of which run after
        // onCreate returns.
        ttsManager.init(this);

        // 50 * 1000 = 50,000 ms; the timer ticks every 100 ms.
        long totalMillis = duration * 1000;

        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and cancel flags are checked on every tick instead of cancelling the
                // timer directly from the buttons, so every control path stops the timer the same
                // way.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    // Each tick saves the remaining time so the continue button can restart from
                    // that point.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Runs the shared end-of-countdown routine, the same one the resumed timer uses.
                onCountdownFinish();
            }

        };
        countDownTimer.start();

        /** Interstitial Ads */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()) {
        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads an ad as soon as one is dismissed, so a fresh one is ready for the next
                // show().
                requestNewInterstitial();
            }
        });
        // First load, made at startup so an ad can be ready by the time the user leaves through
        // the close dialog.
        requestNewInterstitial();

    }// end onCreate()

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again; onStop stops it.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never closes the step directly; it always opens the close
        // dialog and pauses the countdown.
        new DialogCerrarRutina(M15.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a close-circuit dialog as soon as it is constructed; callers create it only
     * for that effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarCircuito = new Dialog(context);
            dialogCerrarCircuito.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarCircuito.setCancelable(true);

            // A transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialogCerrarCircuito.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarCircuito.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar;
            buttonCerrar = dialogCerrarCircuito.findViewById(R.id.buttonCerrar);

            Button buttonSalir;
            buttonSalir = dialogCerrarCircuito.findViewById(R.id.buttonSalir);

            Button buttonContinuar;
            buttonContinuar = dialogCerrarCircuito.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarCircuito.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity() closes this activity and those below it in the task before
                    // C5N3E2 is started, so Back from there does not return to the exercise steps.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Shows the interstitial only for users without the monthly flag; if no ad
                        // has loaded yet, nothing is shown.
                        mInterstitialAd.show();
                    }
                    // Stops the countdown on its next tick even though the activity is already
                    // finishing.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the dialog without resuming; the countdown stays paused until the
                    // continue button is pressed.
                    dialogCerrarCircuito.dismiss();

                }
            });
            dialogCerrarCircuito.show();
        }
    }

    private void onCountdownFinish() {
        // Forces the bar and label to their final state, since the last tick may have left a value
        // slightly above zero.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle plays only when the "pito" setting is on or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue((text));

        }
    }

    /* for the bottom admob banner  */
    // Request the latest ad for the banner ads placed at bottom of the screen
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the ad library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background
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
        // Resume any paused ad
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause any visible ad
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the activity is destroyed, so no tick or finish callback
        // updates its views afterwards.
        countDownTimer.cancel();
        // Release resources for ads
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Value passed to addTestDevice by both banner and interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads asynchronously; show() has effect only after this load completes.
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Set by the pause, info, share, back and close actions and cleared by the continue button.
     * Any running timer cancels itself on its next tick when this flag is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step (back button or close dialog) so the timer stops; cleared again by
     * the continue button.
     */
    private boolean isCanceled = false;
    /**
     * The one live timer; the continue button replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left as of the last tick, used as the start value when the countdown is
     * resumed.
     */
    private long timeRemaining = 0;
}
