/*
 * Runs a 30-second countdown screen for the est_20 exercise. onCreate loads the exercise's looping
 * GIF from assets, hides the ejer8 to ejer15 icons, shows or skips an ad banner based on saved
 * subscription flags, and starts a CountDownTimer that updates a seconds label and a progress bar.
 * The info, share, pause and close actions and back only set isPaused, so the running timer
 * cancels itself on its next tick while timeRemaining keeps the last value; the continuar view
 * then builds a fresh timer from that value. onStop and onStart use resumeOnStart to freeze a
 * running countdown when the screen is left and resume it on return. When a timer finishes, or
 * left or right is pressed, an optional whistle and spoken name play and the screen hands over to
 * M5 or M4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.C1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    // Test device id for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private TextView textView;
    String ejercicioName;
    /**
     * Name spoken when the left arrow returns to M4; ejercicioName is the one spoken on the way to
     * M5.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    /**
     * Asset file name, read whole into memory in onCreate and also passed on to DetailActCls.
     */
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the base for the progress value computed in
     * onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continuar handler restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced, not reused, on every resume; onStop and continuar cancel whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it without
     * undoing a pause the user chose.
     */
    private boolean resumeOnStart = false;

    // Create and initialize Editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Mode 0 is MODE_PRIVATE; PREF_FILE is a separate file from the default preferences later
        // held in sharedPref.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    // Get Shared preference Object to read values
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    // Retrieving Saved Subscriptions value from preference:
    // whether user subscribed or not, ie.. true or false
    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that was never saved reads as false, so a fresh install counts as unsubscribed.
        boolean returnValue = getPreferenceObject().getBoolean(item, false);
        return returnValue;
    }

    // Save information into preference whether user subscribed or not.
    @SuppressWarnings("ApplySharedPref")
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously and reports the result, which the lint suppression above
        // permits instead of apply.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



        setContentView(R.layout.activity_clase_ejercicio);

        // est_19 is the name announced when going back; est_20 is shown as the title and announced
        // when going forward.
        ejercicio0Name= getResources().getString(R.string.est_19);
        ejercicioName = getResources().getString(R.string.est_20);
        ejercicioDesc = getResources().getString(R.string.Desc_est_20);
        // Both values pass unchanged to DetailActCls; the GIF name is also an asset path opened
        // below.
        ejercicioGif = "est_20.gif";
        ejercicioVideo = "l_7_rmnNufQ";


        // Eight icons of the shared layout are not used by this screen and are hidden one by one.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView TitleView = findViewById(R.id.titulo);
        TitleView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array before GifImageView can play it; if the asset is
        // missing or unreadable the exception is swallowed, the view stays empty and the countdown
        // still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // SRC_IN keeps the icon's shape and fills it with the red color.
        ImageView iconoEjercicio = findViewById(R.id.ejer5);
        iconoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_01);

        // Copied into finals so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused before opening DetailActCls means the
                // countdown cancels itself on its next tick and resumes only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Subscribers get no banner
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

        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for
        // speech, both on unless saved as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String seconds = "30";
        duration = Integer.parseInt(seconds);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        //voz
        ttsManager = new TTSManager();
        // Initialized with this activity; every initQueue call below speaks its text through this
        // instance.
        ttsManager.init(this);


        // 30 * 1000 gives 30000 ms, ticked every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Handlers never stop the timer directly: they set flags, and the timer cancels
                // itself here on its next tick, leaving timeRemaining at the previous tick's
                // value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 is 300, so 30000 ms gives 100, 15000 ms gives 50 and 0 gives
                    // 0; the value always runs from 100 down to 0 whatever duration is.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The whistle and the spoken exercise name are each gated by their own preference.
                if (sharedPref.getBoolean("pito", true)) {
                    // Silbato
                    SoundPool.playWhistle(getApplicationContext());
                }
                String num = ejercicioName;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(num);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those directly below it in the task
                // with the same affinity, so back from M5 does not land here.
                finishAffinity();

            }
        }.start();


        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // crea el dialog con los botones
                DialogCerrarRutina customDialog = new DialogCerrarRutina(P5.this);

                // The constructor above already shows the dialog; pausing here keeps the countdown
                // halted while it is open, and dismissing it does not resume the timer.
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView shareButton = findViewById(R.id.buttonShare);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends fixed plain text through the system chooser; the countdown stays paused
                // afterwards until continuar is pressed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume when speech is on, then clears both flags before building
                // the new timer, because a timer that sees either flag set cancels itself on its
                // first tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Progress still divides by the full duration, so a resume at 12000 ms continues
                // the bar from 40 rather than restarting at 100.
                long millisInFuture = timeRemaining;
                // Cancels the previous instance so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer in onCreate; a change to one has to be
                // copied to the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        String num = ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) {
                            // Silbato
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(num);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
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
                // Stops only the GIF and sets the flag; the timer halts on its next tick and
                // timeRemaining keeps the value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);

                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Unlike onFinish this uses finish(), so only this screen is closed.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens M5 directly, announcing the same name
                // that onFinish would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so speech, flag reset and timer rebuild follow a single
            // path.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for resume; a pause chosen by the user or
        // a cancel stays as it is on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // crea el dialog del onBackPressed

        new DialogCerrarRutina(this);
        // Back never leaves directly: it opens the close dialog and pauses, and only the dialog's
        // exit button finishes the screen.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor; callers discard the
     * instance, so the dialog lives on only through its listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows, without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the session canceled so onStop does not schedule a resume, then closes
                    // this screen and opens C1Act.
                    isCanceled = true;

                    finish();
                    Intent intent = new Intent(getApplicationContext(), C1Act.class);
                    startActivity(intent);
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

    // Loads the bottom banner ad
    private void setUpBottomBanner() {
        // A new request is built on each call, with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();


        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load results do not change anything on this screen.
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
        // Forwards the activity lifecycle to the banner, which also happens when the banner was
        // hidden for subscribers and never loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner stops its ad activity while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
