/*
 * Runs one timed step of a workout sequence. It shows an exercise title and an animated GIF loaded
 * from assets, counts down ten seconds, then moves on to M6. All controls share the isPaused,
 * isCanceled and timeRemaining fields. Pausing only sets a flag; the running timer cancels itself
 * on its next tick, and resuming builds a fresh timer from the saved remaining time. onStop and
 * onStart use resumeOnStart to halt and restart a count that was running while the screen was
 * hidden. Subscription flags in a private preferences file decide whether ads load, while whistle
 * and voice cues follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.DialogInfoClases6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Interstitial shown when the user leaves through the close dialog; it is reloaded after each
     * close so a later show has an ad ready.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts the count; each tick checks it and cancels the timer
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog. Only the continuar handler clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, and the starting length for a resumed
     * timer. It stays 0 until the first tick, so resuming before any tick starts a zero-length
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop halted a running count, so onStart knows to resume it rather than leave a
     * user pause in place.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences  sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress bar value in each tick.
     */
    private int duration;
    /**
     * Private store holding the subscription flags. It is separate from the default preferences
     * that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Both helpers open the same PREF_FILE store in private mode. A key never written reads as
     * false, so the user is treated as not subscribed.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog pauses the count and the animation. The dialog itself does not
        // resume them; the continuar button does.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno13(P6.this);
            }
        });

        /* ++++++++++++ EJERCICIO ++++++++++++++*/
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        /* +++++++++++++++++++++++++++++++++++++++*/

        TextView texto = findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        // Reads the whole asset into memory before handing it to the view. An IOException is
        // caught, so a missing file leaves the view blank instead of crashing.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // without the GIF asset the screen still works, the image just stays empty
        }

        ImageView ejer6 = findViewById( R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Captured as finals so the detail screen always receives the values set just above,
        // whatever the fields hold when the click happens.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the outcome. When it is true the banner is hidden;
        // otherwise an ad request is made. The inner checks set the same GONE state again.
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

        TextView pausa = findViewById( R.id.textPausa);
        pausa.setText( R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 10 seconds.
        duration = Integer.parseInt( "10");
        progressBar = findViewById( R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the value
        // falls.
        progressBar.setRotation( 180);
        textView = findViewById( R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 × 1000 = 10000 ms in total, with a tick every 100 ms.
        int millisecondsInFuture = (duration * 1000);
        int countDownInterval = 100; // 0.1 second interval

        // Create a new instance of the CountDownTimer class
        countDownTimer = new CountDownTimer( millisecondsInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Update UI with each passing milliseconds
                if (!isPaused && !isCanceled) {
                    // Update UI
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 turns the remaining milliseconds into the share of
                    // the full length left. With duration 10 the divisor is 100, so 10000 ms gives
                    // 100 and 4500 ms gives 45. The text above uses integer division, so 9950 ms
                    // shows "9".
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works through this line. The flag stops UI updates, and the timer
                    // cancels itself while timeRemaining keeps the value from the last active
                    // tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cue switches default to true when the key was never stored, so whistle and
                // voice are on until turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Clears the bar because the last tick can leave it above zero.
                progressBar.setProgress(0);

                Intent intent = new Intent( P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this task's activity stack, so back from M6 does not
                // return to this countdown.
                finishAffinity();
            }
        };
        // Start the timer
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the exit confirmation and pauses. Dismissing the dialog leaves the count
                // paused until continuar is pressed.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a fixed plain-text link to the app's store page through the system
                // chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resumes after any pause. It announces the resume, restarts the animation, clears both
        // flags, and builds a new timer from timeRemaining.
        ImageView contrinuar = (ImageView) findViewById(R.id.continuar);
        contrinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                //reset boolean flags
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never tick at once and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Update UI with each passing milliseconds
                        if (!isPaused && !isCanceled) {
                            // Update UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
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

                        Intent intent = new Intent( P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pause only sets the flag and speaks a cue. The timer stops itself on its next tick, up
        // to 100 ms later.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Going back sets both flags so the running timer cancels on its next tick. It then opens
        // M5 and speaks ejercicio0Name. finish() drops only this screen.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent( P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // Skips ahead to M6, the same target the countdown reaches on finishing, but without the
        // whistle.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent( P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // The interstitial is created and loaded in every case. Whether it is shown is decided
        // only in the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF that onStop halted.
        gifImageView.startAnimation();

        // The flag is cleared before the click so a later onStart cannot resume twice.
        // performClick runs the same resume path as the user tapping continuar.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is marked for resume. If the user had already
        // paused, the screen stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * Back does not leave the screen directly. It shows the exit dialog and pauses.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog when constructed. The close icon and the continue button
         * only dismiss it; exit leaves the routine.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the whole stack and opens Clase6Nivel1Entreno13. An interstitial is
                    // then shown only when the monthly flag is false.
                    finishAffinity();
                    startActivity( new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                       mInterstitialAd.show();
                    }

                    // Stops any timer still running so it cannot reach onFinish and open M6 after
                    // the exit.
                    isCanceled = true;
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Each request registers DEVICE_ID as a test device. The load is asynchronous, and the ad
     * listener above repeats it after every close.
     */
    private void  requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Both listener callbacks are empty, so loading and closing have no effect beyond the banner's
     * own display.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
     * These overrides pass the activity's resume, pause and destroy events on to the banner,
     * skipping the call when no banner view was found.
     */
    @Override
    public void onResume() {
        super.onResume();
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
