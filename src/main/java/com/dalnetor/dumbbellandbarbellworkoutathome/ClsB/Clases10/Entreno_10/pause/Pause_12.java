/*
 * Runs a 60-second rest countdown before the next exercise screen. The screen shows the upcoming
 * exercise's title, GIF and help details, plus banner and interstitial ads when the monthly
 * subscription flag is not set. A CountDownTimer drives the seconds text and progress bar, and the
 * shared isPaused and isCanceled flags make it cancel itself from inside onTick. timeRemaining
 * records the last running tick, so the continue button can start a fresh timer from that point.
 * When the countdown ends or the right arrow is tapped, the app moves on to MainActivity12, and
 * the left arrow goes to MainActivity11. onStop and onStart together pause and then auto-resume a
 * countdown that was running when the screen left view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets both the countdown length and the divisor that scales
     * milliseconds into progress.
     */
    private int duration;
    /**
     * Set by every pause-like action and read in onTick, so a running timer stops at its next
     * tick, up to 100 ms later, rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; like isPaused it stops the timer,
     * and it keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick taken while running; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes and clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "pito" whistle and "voz" voice settings, which are separate
     * from the subscription flags kept in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    String ejercicioDesc;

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
     * Returns false for a key that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key_subscribe_item) {
        return getPreferenceObject().getBoolean(key_subscribe_item, false);
    }

    public void saveSubscribeItemValueToPref(String key_subscribe_item, boolean value) {
        // commit writes synchronously before returning, so the flag is on disk when this call
        // ends.
        getPreferenceEditObject().putBoolean(key_subscribe_item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is what the left arrow speaks; ejercicioName is spoken on finish and by
        // the right arrow.
        ejercicio0Name = getResources().getString(R.string.barra_m2_2);
        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";

        // Copied into final locals so the anonymous click listener below can put them into the
        // detail intent.
        final String titulo = ejercicioName;   // titulo del ejercicio
        final String desc = ejercicioDesc;    // texto de ayuda ejercicio
        final String gif = ejercicioGif;      // Nombre gif ejercicio
        final String video = ejercicioVideo;  // Nombre video ejercicio
        TextView txtTitle = (TextView) findViewById(R.id.titulo);
        txtTitle.setText(ejercicioName); // Titulo ejercicio

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // can't be opened, the view is left without an animation.
        try {
            byte[] ejemplo = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(ejemplo);
            gifImageView.startAnimation();
        } catch (IOException ann) {
        }
        ImageView imageView = (ImageView) findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final LinearLayout texto = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown, and it stays paused on return because onStop
        // only arms auto-resume for a countdown that is still running.
        texto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise an
        // ad is requested into it.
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

        TextView txtTimer = (TextView) findViewById(R.id.textPausa);
        txtTimer.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_12.this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so that its fill runs the other way as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Set up here so that spoken prompts can be queued later from the timer and the buttons.
        ttsManager.init(this);

        // 60 seconds * 1000 gives 60000 ms.
        final long TCOUNTDOWN = duration * 1000;

        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(Pause_12.this);
            }
        });

        // Ticks every 100 ms, so the pause flags are checked about ten times a second.
        countDownTimer = new CountDownTimer(TCOUNTDOWN, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is millisUntilFinished / 600 with integer division: 60000 gives 100,
                // 45000 gives 75, and 599 gives 0.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated, so 45900 ms shows "45".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is where a pause takes effect; timeRemaining keeps the value from the
                    // last running tick.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both settings count as on when they were never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent MainActivity = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(MainActivity);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task that share its affinity, so
                // back does not return to the rest screens.
                finishAffinity();
            }
        }.start();

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown in the same way as the info buttons before opening
                // the chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView btnContinue = (ImageView) findViewById(R.id.continuar);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder: a pause at 45000 ms gives a new 45000 ms
                // timer whose progress picks up at 75. Its body mirrors the first timer, so any
                // change to one needs the same change in the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent MainActivity = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(MainActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag and stops the GIF; the timer cancels itself on its next tick.
        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown, and unlike onFinish this uses finish(),
                // so earlier activities in the task stay open.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent MainActivity = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(MainActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent MainActivity = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(MainActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded ahead of time so the exit dialog's leave button can show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a fresh ad is requested, so one can be ready for the next show.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * This also runs right after onCreate, when resumeOnStart is still false. An auto-resume goes
     * through the continue button's handler, so it also speaks the continue prompt and rebuilds
     * the timer from timeRemaining.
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
     * Only a countdown that is still running gets armed for auto-resume; one the user paused stays
     * paused. countDownTimer always refers to the latest timer, because continue replaces it.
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
     * Replaces the default back action: the screen can only be left from the exit dialog, and the
     * countdown pauses while the dialog is open.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // request new interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Requests a banner with the same test-device setting; it is called only when the monthly flag
     * is false.
     */
    private void setUpBottomBanner() {
        // define tag device id here
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // load banner ad
        mBottomBanner.loadAd(adRequest);

        // set ad listener
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner so it can resume its work.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Used only for its side effect: the constructor builds and shows the exit dialog. Its close
     * and continue buttons just dismiss it, and the countdown stays paused until the screen's own
     * continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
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

                    // Leaving returns to Clase10ActivityEntreno10 and shows the interstitial only
                    // when the monthly flag is false. isCanceled then keeps onStop from arming
                    // auto-resume before finish() closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
}
