/*
 * Runs one timed exercise of a workout screen: it shows the exercise title and animated GIF,
 * counts 35 seconds down on a progress bar and a text timer, then plays a whistle, speaks the next
 * exercise and opens Pause_6. Every control that should stop the count sets the shared isPaused or
 * isCanceled flag, and the running timer checks both on each 100 ms tick and cancels itself.
 * timeRemaining keeps the last tick, so the continue button can start a fresh timer from there.
 * onStop and onStart pause and resume a running count. Stored subscription flags decide whether
 * ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) toggles; both
     * count as on when the key is missing.
     */
    SharedPreferences sharedPref;

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file that holds subscription flags keyed by product id, separate from
     * the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context gives every activity the same
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id that was never stored reads as false, so a user with no saved purchase is
     * treated as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously on the calling thread and returns only after the write
        // finishes.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private GifImageView gifImageView;


    /**
     * Countdown length in seconds; it sets the timer length and also the divisor that turns
     * milliseconds left into a progress percent.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, pause, close, share, back and navigation actions; the running timer sees it
     * on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen, so onStop does not schedule a resume for an activity that
     * is finishing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, and the start value for the timer that the continue
     * button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so onStart restarts that count once.
     */
    private boolean resumeOnStart = false;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        // Title, description, GIF asset and video id are passed to the detail screen; the name is
        // also spoken when the left button is used.
        ejercicioName = getResources().getString(R.string.barra_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_1);
        ejercicioGif = "barra_m1_1.gif";
        ejercicioVideo = "0O0t3Ajkv4A";
        // Spoken after the "pausa" string when the countdown ends or the right button is used.
        ejercicioNext = getResources().getString(R.string.barra_m1_6);


        ImageView banner = (ImageView) findViewById(R.id.image);
        banner.setImageResource(R.drawable.clases_b_08);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        try {
            // The whole asset is read into memory, and the GIF view decodes the frames from those
            // bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies captured by the info listener and sent as "titulo", "desc", "gif" and
        // "video" extras.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        final ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layDetalle = (LinearLayout)findViewById(R.id.info);
        layDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because the flag is already set, onStop will not mark a resume, so after
                // returning from the detail screen the count stays paused until continue is
                // tapped.
                isPaused = true;
                Intent I = new Intent(MainActivity5.this, DetailActCls.class);
                I.putExtra("titulo", finalTitulo);
                I.putExtra("desc", finalDesc);
                I.putExtra("gif", finalGif);
                I.putExtra("video", finalVideo);
                startActivity(I);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 35 seconds, which becomes 35000 ms for the first timer below.
        duration = Integer.parseInt("35");

        ImageView InfoRutina = (ImageView) findViewById(R.id.buttonInfoClases);
        InfoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog opens while the countdown is paused.
                new DialogInfoSuperSet(MainActivity5.this);
            }
        });


        //*************************Show Ad*************************//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is hidden or loaded through
        // setUpBottomBanner.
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


        ImageView llStart = (ImageView) findViewById(R.id.continuar);
        llStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Local copy of the field. For example, a pause after the tick at 17500 ms makes
                // the new timer run for 17500 ms, and the bar resumes at 50 percent because the
                // divisor still uses the full duration.
                long timeRemaining = MainActivity5.this.timeRemaining;

                if (countDownTimer != null) {
                    // Cancelling first means no two timers update the same views or call
                    // onCountdownFinish twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeLeft) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeLeft / 1000));
                            int percent = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(percent);
                            // Writes the field, not the local copy above, so a later pause and
                            // continue resumes from this point.
                            MainActivity5.this.timeRemaining = timeLeft;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager already exists here: it is created later in onCreate, but clicks
                    // only run after onCreate returns.
                    ttsManager.initQueue(Weiter);
                }
            }
        });

        final ImageView llStop = (ImageView) findViewById(R.id.pausa);
        llStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }

                // Stops the count without cancelling the timer directly: within 100 ms the next
                // onTick sees the flag, cancels, and leaves timeRemaining at its last value.
                isPaused = true;
            }

        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops on its next tick, and onStop, which runs
                // after finish, does not mark a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Titulo = getResources().getString(R.string.pausa);
                    String Text = ejercicioName;
                    ttsManager.initQueue(Titulo + Text);

                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Passing zero for both animations switches off the transition, and finish removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Titulo = getResources().getString(R.string.pausa);
                    String Text = ejercicioNext;
                    ttsManager.initQueue(Titulo + Text);

                }
                // Same destination as a completed countdown, but without the whistle.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




	 /* BUTTONS WORKOUT*/

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference is needed; the
                // count is paused while it is open.
                DialogCerrarRutina dialogCreatePlan = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Opens the system chooser for a plain-text send and pauses the count first.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation makes the bar drain from the opposite side as the percent falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Views and the speech manager are assigned before the first timer starts, because its
        // onTick and onFinish use them.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // countdown code
        long timeInMillis = duration * 1000;
        // First timer, started right away. With duration 35, a tick at 35000 ms gives 35000 / 350
        // = 100 percent, and at 17500 ms the text reads 17 and the bar 50.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long timeLeft) {
                // Pause or cancel takes effect here: every control that must halt the countdown
                // sets a flag.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(timeLeft / 1000));
                    // duration * 10 is the number of milliseconds in one percent, for example 350
                    // ms when duration is 35.
                    int percent = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = timeLeft;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();


        //*************************Show admob Interstitial*************************//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad after each close, so a later show call has a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first time after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic to build a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is remembered; a count the user paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }




    //////// BACKPRESS///////

    @Override
    public void onBackPressed() {

        // Back opens the close dialog and pauses instead of leaving right away.
        DialogCerrarRutina dialogCreatePlan = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Shared by the first timer and every timer built by continue. The bar is cleared because the
     * last tick can leave it just above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Whistle and speech each follow their own preference toggle, and both are on by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String Titulo = getResources().getString(R.string.pausa);
            String Text = ejercicioNext;
            ttsManager.initQueue(Titulo+Text);
        }

        // After a completed count, the screen is replaced by the Pause_6 screen with no
        // transition.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();

    }


    private void setUpBottomBanner() {
        // The banner request is made only when the monthly flag is false; the listener overrides
        // only call through to the defaults.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }


        });

    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner, which is assigned in onCreate, even when the
        // banner is hidden.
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
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /////////////DIALOGO DE CERRAR RUTINA/////////////
    private class DialogCerrarRutina {
        /**
         * Building this object shows the close dialog; the caller keeps no reference, and the
         * listeners reach the activity's fields directly.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, like the close icon and the continue
            // button, and the count stays paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button comenzar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {

                    // Opens the workout list; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno1.class));

                    // The interstitial is shown only when the monthly flag is false; for
                    // subscribers the nested lookups just read the other flags.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {

                        mInterstitialAd.show();
                    }


                    // Marks this screen as leaving, so the onStop that follows finish does not
                    // schedule a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            comenzar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    // Only closes the dialog; the count stays paused until the continue button is
                    // tapped.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }


    //*************************Anuncios completos*************************//
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial closes, with the same test
        // device as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
