/*
 * Shows a 60-second rest countdown before the next exercise in a workout sequence, with an
 * animated GIF of that exercise read from assets and whistle or voice cues controlled by the
 * "pito" and "voz" default preferences. The countdown is coordinated through the shared fields
 * isPaused, isCanceled and timeRemaining: button handlers and lifecycle callbacks set the flags,
 * the running CountDownTimer cancels itself on its next tick when it sees them, and the continue
 * button builds a new timer from timeRemaining. When the countdown ends it opens MainActivity2 and
 * calls finishAffinity, while the arrow buttons jump to MainActivity1 or MainActivity2 at once.
 * The bottom banner loads only when the monthly subscription flag in PREF_FILE is false, and the
 * interstitial is shown on exit only in that case.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Both preference helpers open the same private file, PREF_FILE, in mode 0 through the
     * application context, so every subscription read and write here goes to one store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Keys that were never written read as false, so a subscription flag that is missing counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice in both ad requests built by this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Rest length in seconds; it sets the timer's milliseconds and also scales the progress bar
     * value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both name fields take the same string. ejercicio0Name is spoken by the left arrow, and
        // ejercicioName is spoken when the timer ends or the right arrow is pressed.
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array because GifImageView is fed bytes. If the
        // asset cannot be opened, the screen continues without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer = findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // Final copies let the anonymous click listener capture the values.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the running timer cancels on its next tick,
        // and timeRemaining keeps the last value for the continue button.
        info .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is set to GONE, and the nested biyearly and
        // yearly checks only set the same GONE state. When it is false, the banner requests an ad.
        boolean m = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (m) {
            mBottomBanner.setVisibility(View.GONE);
            boolean b = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (b) {
                mBottomBanner.setVisibility(View.GONE);
                boolean y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (y) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textDescansa = (TextView) findViewById(R.id.textPausa);
        textDescansa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Rest length in seconds, here 60.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and empty from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The int product is widened to long: 60 * 1000 gives 60000 ms.
        long milliseconds = duration * 1000;


        // The info button pauses the timer and animation the same way as the other buttons, then
        // builds the info dialog for this workout.
        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno3 dialog = new DialogInfoClase9Entreno3(Pause_2.this);
            }
        });


        // Ticks every 100 ms. Pausing works by cancel() from inside onTick, so the timer stops on
        // the first tick after a flag is set, and timeRemaining keeps the value from the last
        // unpaused tick.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisRemaining / 1000));
                    // Converts the remaining time to a share of the full rest. With duration 60
                    // the divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisRemaining;
                }
            }

            // The whistle and the spoken exercise name both default to on when the preferences
            // have never been set.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity2 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit confirmation dialog and pauses the countdown while the user decides.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Pauses first, then opens the system share chooser with a plain-text store link.
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Resuming builds a new timer from timeRemaining rather than restarting the old one. Both
        // flags are cleared first so the new timer's first tick does not cancel it.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Reads the value stored by the last tick that ran while the screen was not
                // paused.
                final long millis = timeRemaining;

                // The old timer is canceled so two timers never update the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, so a resumed rest ends
                // the same way.
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisRemaining / 1000));
                            int progress = (int) (millisRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisRemaining;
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
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        // Pausing only sets the flag, and the running timer cancels itself on its next tick. The
        // spoken cue depends on the "voz" preference.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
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


        // Setting isCanceled stops the timer and also keeps onStop from scheduling a resume. This
        // path goes back to MainActivity1 with a plain finish(), unlike the finishAffinity used
        // when the timer ends.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Skips the rest of the pause and goes straight to MainActivity2, announcing the exercise
        // name when voice is on.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });








        // The interstitial is requested here and requested again each time one is closed, so
        // another ad can load for a later exit.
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




    /**
     * If onStop interrupted a running countdown, a simulated tap on the continue button rebuilds
     * the timer from timeRemaining and clears the pause flags.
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
     * Only a countdown that is running (neither paused nor canceled) is stopped and marked for
     * resume, so a timer the user paused stays paused after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for a tick while the activity is in the
            // background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * These flags are shared by every listener and timer above. isPaused stops the timer until
     * continue is pressed, while isCanceled marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, used as the start value for a resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop and cleared by onStart after it triggers continue.
     */
    private boolean resumeOnStart = false;

    /**
     * Back opens the exit confirmation and pauses the countdown instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Each request is built again with the test device id, and the result is loaded into the
     * single interstitial instance.
     */
    private void requestNewInterstitial() {
                    AdRequest mRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(mRequest);
    }


     /**
      * Loads the banner ad and attaches a listener whose callbacks do nothing.
      */
     private void setUpBottomBanner() {
                    AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
            mBottomBanner.loadAd(adRequest1);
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
      * Banner lifecycle calls mirror the activity's own onResume, onPause and onDestroy, and each
      * one checks the banner for null.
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




    /**
     * The constructor builds and shows the dialog, and callers keep no reference to it. Its
     * buttons call the outer activity's methods and fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Cerrar
            ImageView cerra = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Salir
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            // Continuar
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Returns to Clase9ActivityEntreno3. The interstitial is shown only when the monthly
            // flag is false, and isCanceled is set so onStop does not schedule a resume before
            // finish().
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno3.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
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

            // Only dismisses the dialog. The countdown stays paused until the on-screen continue
            // button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
