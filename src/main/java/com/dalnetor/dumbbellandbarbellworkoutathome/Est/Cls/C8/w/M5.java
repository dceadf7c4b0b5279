/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title and an animated
 * GIF read from assets, then counts 25 seconds down on a circular progress bar and text label, and
 * when time runs out it plays a whistle or voice cue and opens the next step's activity. The
 * buttons, the timer callbacks and the lifecycle methods share the isPaused, isCanceled and
 * timeRemaining fields: buttons set the flags, each tick checks them and cancels its own timer,
 * and the continue button builds a fresh timer from timeRemaining. onStop sets resumeOnStart, and
 * onStart then replays the continue click. A banner and an interstitial ad are loaded unless the
 * stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.C8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Set from millisUntilFinished / (duration * 10), so with a 25 second duration it starts at
     * 100 and falls toward 0.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Created near the end of onCreate, after the click listeners that use it are registered; the
     * listeners only reach it on a click, once onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the info, pause, share, close, back and navigation actions; the next timer tick sees
     * it and cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; cleared only by the continue button, which restarts the
     * timer.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the step in seconds; also scales the progress bar value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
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
     * Returns false when the key was never stored, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Establecer nombre ejercicios
        ejercicioName = getResources().getString(R.string.est_52);
        ejercicioDesc = getResources().getString(R.string.Desc_est_52);
        // The same asset name is used to load the GIF here and is passed to the detail screen.
        ejercicioGif = "est_52.gif";
        ejercicioVideo = "1IJZq3W32Dw";
        ejercicioNext = getResources().getString(R.string.est_53);

        // Ocultar circulos ejercicios
        ejer8 = findViewById(R.id.ejer8);
        // Circles 8 to 15 are hidden, so only the lower-numbered circles show in the routine's
        // indicator row.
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

        // Imagen de la clase
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_08);

        // Título del ejercicio
        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        // Set up GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Obtener GIF
        byte[] gif = null;
        try {
            // Reads the whole asset into memory; if it cannot be opened, the IOException is
            // swallowed and the screen works without the animation.
            gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Establecer circulo ejercicio actual
        ImageView icon5 = findViewById(R.id.ejer5);
        // Marks the fifth circle as the step now running.
        icon5.setImageResource(R.drawable.ic_tool_8);

        // Detalle Ejercicio
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout linearLayout = findViewById(R.id.info);
        // Pausing only sets the flag; the running timer cancels itself on its next tick, and
        // timeRemaining keeps its last value so continue can resume from it.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // Open DetailActivity
                Context context = M5.this;
                Intent intent = new Intent(context, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Obtain sharedPref reference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtain duration
        duration = Integer.parseInt("25");

        // Set up banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise ads are loaded; the nested checks can only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Showing Ad's
            setUpBottomBanner();
        }

        // Set up buttons
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled first so that two timers never tick and advance
                // the step twice.
                long timeRemainingLong = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingLong, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 25 the divisor is 250, so 12500 ms left gives
                            // progress 50 and the label shows 12.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The cancel happens inside the tick, so a pause takes effect within
                            // one 100 ms interval.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    final String COMANDO = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(COMANDO);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                // Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    final String COMANDO = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(COMANDO);
                }
                isPaused = true;
            }
        });

        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer at its next tick, and they keep onStop from
                // scheduling a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;

                // Text To Speech
                if (sharedPref.getBoolean("voz", true)) {
                    final String COMANDO = getResources().getString(R.string.pausa);
                    final String EJERCICIO = ejercicioName;
                    // The cue text and the exercise name are joined with no separator, so any
                    // spacing must come from the string resource.
                    ttsManager.initQueue(COMANDO + EJERCICIO);
                }

                // Start previous activity
                Context context = M5.this;
                // P5 is the step before this one in the routine.
                Intent intent = new Intent(context, P5.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so moving between steps looks
                // like a single screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Text To Speech
                if (sharedPref.getBoolean("voz", true)) {
                    final String COMANDO = getResources().getString(R.string.pausa);
                    final String EJERCICIO = ejercicioNext;
                    ttsManager.initQueue(COMANDO + EJERCICIO);
                }

                // Start next activity
                Context context = M5.this;
                Intent intent = new Intent(context, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Button CERRAR DIALOG
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself; the object is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                // The flag is set after the dialog appears; the timer stops on its next tick while
                // the dialog is open.
                isPaused = true;
            }
        });

        // Button share
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                // Shares the app's store listing as plain text through the system chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Set up circular progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees changes the direction in which it fills and empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // SoundTTS
        ttsManager = new TTSManager();
        // Must run before the first spoken cue, which can come from onCountdownFinish or from any
        // button.
        ttsManager.init(this);

        // Set up countdown timer
        long millisInFuture = duration * 1000;

        // Start the countdown timer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each one is closed, so the next show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the user leaves through the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic: the flags are cleared, a timer is built from
            // timeRemaining, and the continue cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; if the user had already paused, the screen comes back
        // still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly because the stopped screen should not keep counting
            // until the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves the screen directly; it opens the
        // close dialog and pauses instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by the initial timer and every timer built by the continue button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle setting "pito" defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Text To Speech
        if (sharedPref.getBoolean("voz", true)) {
            final String COMANDO = getResources().getString(R.string.pausa);
            final String EJERCICIO = ejercicioNext;
            ttsManager.initQueue(COMANDO + EJERCICIO);
        }
        // Start next activity
        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish removes this step from the back stack, so Back from the next step cannot return
        // here.
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    private AdView mBottomBanner;

    /**
     * Builds the banner request with the test device id and starts loading; the listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        // Create Ad Request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load Adview with the Ad Request
        mBottomBanner.loadAd(adRequest);
        // set AdListener
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls in resume, pause and destroy.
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
     * Holds no state; all of its work happens in the constructor, which wires up the buttons and
     * shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true, so the countdown stays stopped until the continue
            // button is pressed.
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the routine's overview activity, C8Act, before this screen
                    // finishes.
                    Intent myIntent = new Intent(getApplicationContext(), C8Act.class);
                    startActivity(myIntent);
                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes any remaining tick cancel its timer and keeps onStop from setting
                    // resumeOnStart while the screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the on-screen
                    // continue button is used.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
