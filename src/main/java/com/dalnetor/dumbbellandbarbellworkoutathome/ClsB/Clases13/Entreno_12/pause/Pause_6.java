/*
 * Runs a 60-second rest countdown in a workout sequence, then plays the cues and opens
 * MainActivity6 with the next exercise. A helper CountDownTimer ticks every 100 ms to update the
 * seconds label and progress bar. Pausing works through the isPaused and isCanceled flags: the
 * next tick sees a flag and cancels the timer, so timeRemaining keeps the value from the last
 * running tick. Resuming replaces the timer with a new one started from timeRemaining, and
 * onStop/onStart use resumeOnStart to pause and auto-resume when the screen is hidden.
 * Subscription flags in a private preferences file decide whether the banner and the exit
 * interstitial appear, and default preferences switch the whistle and voice cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Everything is wired in onCreate, and the timer is started there right away. Most buttons only
 * change the shared flags, and the flags take effect on the timer's next tick.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription booleans. It is separate
     * from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Both name fields load the same string resource. ejercicioName is spoken when moving forward,
     * and ejercicio0Name is spoken when going back.
     */
    String ejercicioName ;
    String ejercicio0Name ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;


    private GifImageView gifImageView;

    /**
     * Passed to addTestDevice in both the interstitial request and the banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Rest length in seconds. It sets the first timer's length and, through duration * 10, the
     * divisor for the progress value.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Set by any action that leaves or covers the countdown. While it is true, the next onTick
     * cancels the running timer; only the continuar handler sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown that was left for good, through previous, next or exit. onStop checks it
     * so that it does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds, written only by a running onTick. It stays at 0 until the first
     * tick, and the continuar handler restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running. onStart then consumes it once to resume by
     * clicking continuar.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor edit  =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();

        return edit ;

    }

    /**
     * Reads a subscription flag from the private file and returns false when the key is absent.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = this.getResources().getString(R.string.barra_m1_7);

        ejercicioName = this.getResources().getString(R.string.barra_m1_7);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m1_7);
        // The file is read from the app's assets. The same name is also passed to the detail
        // screen.
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo = "ECw9noQZVXE";

        TextView tituloEjercicio = (TextView)findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view. If opening the asset throws
        // IOException, the exception is ignored and the view gets no image.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }


        ImageView ic_r = (ImageView) findViewById(R.id.ejer6);
        ic_r.setImageResource(R.drawable.ic_ejercicios);
        ic_r.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView imagenV = findViewById(R.id.image);
        imagenV.setImageResource(R.drawable.clases_b_09);

        // These values are copied into final locals so the info listener below can read them.
        // DetailActCls receives them under the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Stops the GIF and pauses the timer before opening the detail screen. The countdown only
        // continues once the user presses continuar, or through the onStop/onStart resume path.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_6.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);

            }
        });

        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. If it is true, the banner is hidden whatever
        // the inner checks return; if it is false, a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView longName = (TextView) findViewById(R.id.textPausa);
        longName.setText(R.string.preparate);

        // These are the default preferences, which hold "pito" (whistle) and "voz" (voice). Both
        // cues are on when the key is missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it visually drain as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 60 this gives 60 * 1000 = 60000 ms. The multiplication is done in int
        // before widening to long.
        final long millis = duration * 1000;

        ImageView imagenButton = findViewById(R.id.buttonInfoClases);
        imagenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_6.this);

            }

        });

        // The second argument is the tick interval in milliseconds, so the label and bar update
        // ten times a second.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer stops itself here instead of in the button handlers. The handlers only
                // set the flags, and the next tick then cancels the timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps the remaining time to a 0–100 scale. For example, 60000 / (60 * 10) =
                    // 100 at the start, 30000 / 600 = 50 halfway, and 599 / 600 = 0 near the end.
                    // The divisor always uses the full duration, so a resumed timer stays on the
                    // same scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // The resumed timer in the continuar handler repeats this finish logic, so a change
            // here must also be made there.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName ;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the ones below it in the same
                // affinity, so Back from MainActivity6 does not return to this countdown.
                finishAffinity();
            }
        };

        countDownTimer.start();


        // Opens the exit dialog and pauses. Closing the dialog without exiting leaves the
        // countdown paused until continuar is pressed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // Resumes the countdown by building a fresh timer from timeRemaining. This handler is also
        // what onStart triggers when it restores a countdown that was interrupted.
        ImageView buttonPlayNext = (ImageView) findViewById(R.id.continuar);
        buttonPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, if the timer was paused with 23400 ms left, the new timer runs
                // 23400 ms. The label then shows 23 and the bar 23400 / 600 = 39.
                final long millis1 = timeRemaining;

                // resume the countdown from the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled first, so two timers never update the same views at
                // once.
                countDownTimer = new CountDownTimer(millis1, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };

                countDownTimer.start();


            }
        });

        // Pausing only sets the flag and stops the GIF. The timer keeps running until its next
        // tick, at most 100 ms later, and then cancels itself.
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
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



        // Setting isCanceled as well as isPaused stops the timer on its next tick and stops onStop
        // from scheduling an automatic resume. Unlike the timer's own finish, finish() closes only
        // this activity.
        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown: it announces the exercise name and opens MainActivity6
        // right away, without the whistle.
        ImageView buttonAdelante = (ImageView) findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled  = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });



        // An application context is used to create the interstitial.
        final Context context = this.getApplicationContext();
        mInterstitialAd = new InterstitialAd(context);

        String add_id = this.getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(add_id);

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is loaded, so a later show() has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    /**
     * This also runs on first launch, when resumeOnStart is still false, so only the GIF animation
     * starts then.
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
     * If the countdown was running when the screen became hidden, it is paused and flagged so
     * onStart resumes it. A countdown that was already paused or cancelled stays as it is.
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
     * Back does not leave the screen directly. It shows the same exit dialog as the close button
     * and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }

        });

    }

    /**
     * The banner is paused and resumed along with the activity lifecycle. The null check only
     * guards against the view lookup returning null.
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


    /**
     * Releases the banner view. The countdown timer is not touched here; flags stop it only on a
     * tick.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a title-less dialog on a transparent window in its constructor, so callers
     * just instantiate it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeP = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exits the workout: it opens Clase13ActivityEntreno12 and shows the interstitial only
            // to users without the monthly flag. It then sets isCanceled so the paused timer is
            // never resumed, and closes this screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno12.class);
                    startActivity(intent);
                    // The nested calls discard their results, so only the monthly flag decides
                    // whether the ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog. The countdown stays paused because the caller already set
            // isPaused.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
