/*
 * Runs a ten-second rest countdown before the next exercise of a workout sequence. It shows that
 * exercise's title and looping GIF, updates a seconds label and a progress bar on each tick, and
 * at the end plays a whistle and speaks the exercise name if those preferences allow. It then
 * opens the next exercise screen. The pause, info, share, close and back controls only set the
 * shared isPaused and isCanceled flags, which the running timer checks on every tick. Continuing
 * builds a new timer from timeRemaining, and onStop and onStart use resumeOnStart to halt the
 * timer while the screen is hidden and restart it on return. Subscription flags stored in a
 * private preferences file decide whether the banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Private file holding subscription flags. It is separate from the default preferences in
     * sharedPref, which hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    /**
     * Registered as a test device on every ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Each call returns a new editor, so a write must be committed on the same editor it was made
     * on, as the chained call in saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * A key that was never stored reads as false, so a user with no saved subscription state is
     * treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String subsID) {
        return getPreferenceObject().getBoolean(subsID, false);
    }

    /**
     * commit() writes synchronously and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subsID, boolean value) {
        getPreferenceEditObject().putBoolean(subsID, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //////////////////////////////////////////////////////////////////////////////////
        //Ejercicio Anterior

        ejercicio0Name = getResources().getString(R.string.man_m7_1);

        ////////////////////////////////////////////////////////////////////////////
        //Ejercicio Actual

        ejercicioName = getResources().getString(R.string.man_m7_7);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_7);
        // Name of a file in the assets folder. It is read into the GIF view below and also passed
        // to the detail screen.
        ejercicioGif = "man_m7_7.gif";
        // Passed through unchanged as the "video" extra of the detail screen.
        ejercicioVideo = "bvKir2bya_U";

        //END Ejercicio Actual
        ////////////////////////////////////////////////////////////////////////////

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // empty. The later start and stop calls still run on it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because the view is fed a byte array, not a
            // stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        int colorRed2 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's alpha shape and replaces its colours with the red tint.
        ejer2.setColorFilter(colorRed2, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        ////////////////////////////////////////////////////////////////////////////
        //Info

        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif,
                video = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // Opening the detail screen pauses the countdown. Because isPaused is already true
            // when onStop runs, resumeOnStart stays false, so on return the user must tap
            // continue.
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_2.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_2.this.startActivity(myIntent);

            }
        });

        //End Info
        ////////////////////////////////////////////////////////////////////////////

        //BannerAd
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is false the banner loads, whatever
        // the other two flags hold. The nested checks only repeat the same GONE.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //hide views
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //hide views
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //hide views
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textpausa = (TextView) findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds, later converted to milliseconds and used as the progress
        // divisor.
        String value = "10";

        duration = Integer.parseInt(value);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar fill from the opposite end, so it appears to drain in
        // reverse.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS engine must be initialised before any initQueue call in the handlers below.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The int product is widened to long: 10 * 1000 gives 10000 ms.
        long durationMillis = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is shown while the countdown is paused. Nothing here resumes it
                // afterwards.
                new DialogInfoGiantSet(Pause_2.this);
            }
        });

        // Built with a 100 ms interval, so the label and bar update several times per second.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // Listeners cannot stop this timer themselves. They only set the flags, and the
                // next onTick sees them and calls cancel(). timeRemaining is only written while
                // running, so it keeps the last value seen before a pause.
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down: 7300 ms shows as 7.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time is scaled by the full duration: 7300 / (10 * 10) = 73, and
                    // the start value gives 10000 / 100 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle plays unless the "pito" preference has been switched off, because
                // the default is true.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Announces the exercise that follows, which is the one whose title and GIF this
                // screen shows.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself in its constructor, so the instance is not needed. The
                // countdown is paused, and the dialog's own continue button only dismisses it.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown first, so it does not run out while the share
                // chooser is open.
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Speaks a "continue" phrase before resuming, when the voice preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long adjustDurationMilis = timeRemaining;

                // The old timer is cancelled before being replaced, so two timers cannot both tick
                // and both run onFinish, which would open the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer, but it starts from the remaining time.
                // Progress still divides by the full duration, so the bar continues from where it
                // stopped: 4200 ms still maps to 42.
                countDownTimer = new CountDownTimer(adjustDurationMilis, 100) {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                        Pause_2.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView button = (ImageView) findViewById(R.id.pausa);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }

                // Goes back to the previous exercise and announces its name. finish() closes only
                // this screen, unlike the finishAffinity used when the countdown ends.
                Intent myIntent = new Intent(Pause_2.this, MainActivity1.class);
                Pause_2.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the break and opens the next exercise at once, with the same
                // announcement as the normal end of the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //INTERSTITIAL Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // A new interstitial is requested after each one is closed, so a fresh ad is loading for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, started early so an ad may be ready by the time the user leaves through the
        // close dialog.
        requestNewInterstitial();
    }

    /**
     * Every interstitial request is tagged with the test device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Both listener callbacks are empty, so loading or closing the banner triggers no further
     * action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }


    /**
     * isPaused marks a temporary halt that continue can undo. isCanceled is set when leaving the
     * screen. Each tick and onStop check both flags.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last remaining time recorded by a running tick. It is the length used when the continue
     * handler builds the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;

    private TTSManager ttsManager = null;


    @Override
    protected void onStart() {
        //Restart animation when the user returns to the activity.
        super.onStart();
        // onStart also runs on first launch, when resumeOnStart is still false, so only the
        // animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, including its spoken phrase and the
            // rebuilt timer.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        //Stop the animation when the activity isn't visible.
        super.onStop();
        // Only a countdown that was actually running is remembered. One paused by the user stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set by onCreate before the activity can be stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses the countdown and asks for confirmation
        // through the close dialog.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwarding lifecycle events lets the banner pause and resume its own ad refresh
            // along with the activity.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }

    }

    /**
     * Builds and shows the exit confirmation dialog entirely in its constructor. Each of its
     * buttons acts on the outer activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog_cerrar_rutina = new Dialog(context);
            dialog_cerrar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog without resuming the countdown.
            dialog_cerrar_rutina.setCancelable(true);
            // A transparent window background lets the shape of the dialog's own layout show
            // instead of the default frame.
            dialog_cerrar_rutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_cerrar_rutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog_cerrar_rutina.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog_cerrar_rutina.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog_cerrar_rutina.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    dialog_cerrar_rutina.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    Intent myIntent = new Intent(Pause_2.this.getApplicationContext(), Clase4ActivityNivel_3.class);
                    Pause_2.this.startActivity(myIntent);

                    // Only the monthly flag decides whether the interstitial is shown. The nested
                    // lookups do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        Pause_2.this.mInterstitialAd.show();
                    }

                    // Stops any remaining ticks before finish(), so the countdown cannot reach
                    // onFinish after the user has left.
                    isCanceled = true;

                    dialog_cerrar_rutina.dismiss();
                    finish();
                }

            });

            // Only closes the dialog. The countdown stays paused until the screen's continue
            // button is tapped.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog_cerrar_rutina.dismiss();
                }
            });

            dialog_cerrar_rutina.show();

        }
    }
}
