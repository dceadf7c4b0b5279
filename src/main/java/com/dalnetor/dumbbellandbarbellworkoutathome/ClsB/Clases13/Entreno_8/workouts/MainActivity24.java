/*
 * Runs one timed exercise screen. It shows the exercise name and an animated GIF read from assets,
 * and starts a 35-second countdown as soon as the screen is created. Each timer tick updates the
 * seconds text and a progress bar and stores the time left in timeRemaining. The pause, exit and
 * navigation handlers only set the isPaused or isCanceled flags, and the running timer cancels
 * itself on its next tick; continue builds a fresh timer from timeRemaining. When a timer
 * finishes, onCountdownFinish shows the end text and may whistle or speak, depending on the
 * default preferences, while the stored monthly subscription flag decides whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
    /**
     * Registered as a test device on both ad requests, the one built in requestNewInterstitial and
     * the one in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Names the private preferences file that holds the subscription flags. It is separate from
     * the default preferences later held in sharedPref, which store the voz and pito switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds. It sets the first timer's length and scales the progress
     * value on every tick of either timer.
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and left. The running timer only notices it on its
     * next tick and then cancels itself, so stopping can lag by up to one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving through left or the dialog's exit button. Like isPaused, it makes the
     * next tick cancel the timer; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, which continue restarts from. It
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * Mode 0 is private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Any ID that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ID) {
        return getPreferenceObject().getBoolean(ID, false);
    }

    public void saveSubscribeItemValueToPref(String ID, boolean v) {
        // commit writes to disk synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(ID, v).commit();
    }

    /**
     * Created and initialised near the end of onCreate. The handlers that speak only run after
     * onCreate returns, so it is set by the time they use it.
     */
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m8_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);
        ejercicioGif = "man_m8_8.gif";
        ejercicioVideo = "kGWLLbB3Wy0";


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);


        gifImageView =  findViewById(R.id.gifImageView);
        try {

            // If the asset cannot be read, the IOException is swallowed and the view is left
            // without an animation; the countdown still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {

        }


        // These final copies pin the exercise data at this point, so the info handler can pass it
        // as extras to the detail screen.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Pauses the countdown while the detail screen is in front; it only resumes when
                // the user presses continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });


            ((ImageView) findViewById(R.id.ejer24)).setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from a fixed string, so duration is 35 here.
        String time = "35";
        duration = Integer.parseInt(time);


        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno1 dialogCerrarRutina = new DialogInfoClase9Entreno1(MainActivity24.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Visibility depends only on the monthly flag. When it is set the banner is hidden and no
        // ad is requested; otherwise setUpBottomBanner loads one.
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


        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are cleared before the new timer's first tick; otherwise that tick
                // would cancel it at once. Any existing timer is cancelled first, so two timers
                // never write to the same views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, so a resumed countdown picks up where the last
                // unpaused tick left it.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {


                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);
                            // percentage of the exercise time still left
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 35 the divisor is 350: 35000 ms left gives 100, 17500
                            // gives 50, and integer division gives 0 once fewer than 350 ms
                            // remain.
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
                };
                countDownTimer.start();
                // Speech is on unless the voz preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String idApp = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(idApp);
                }
            }
        });



        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String idApp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(idApp);
                }
                isPaused = true;
            }
        });



        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops at its next tick even though this screen
                // is closing. The pause screen then opens with no transition animation, and this
                // activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String idApp = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(idApp);
                }

                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView imageViewRigth = findViewById(R.id.right);
        // Hidden, so the only way to move between exercises from here is the left button.
        imageViewRigth.setVisibility(View.GONE);

        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the countdown. Only the dialog's exit
                // button actually leaves.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown, then offers a plain-text store link through the system
                // share chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                String urlShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, urlShare);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part is anchored at the opposite end while the value
        // falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Initialised before any click can reach the handlers that call initQueue.
        ttsManager.init(this);



        // 35 seconds becomes 35000 ms. The timer ticks every 100 ms, the same interval continue
        // uses.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                // Uses the same tick logic as the timer that continue builds, so pausing and
                // resuming behave the same for both.
                if (!isPaused && !isCanceled) {

                    textView.setText("" + millisUntilFinished / 1000);
                    // percentage of the exercise time still left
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
        };
        // Started straight away, so the countdown runs without any user action once the screen is
        // created.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String aI = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(aI);
        mInterstitialAd.isLoaded();
        // After each interstitial closes, a new one is requested, so a later exit has a fresh ad
        // loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // First load, so an ad can be ready by the time the user confirms exit.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the confirmation dialog and pauses the countdown;
        // only the dialog's exit button finishes the activity.
        DialogCerrarRutina close = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of either timer. It empties the bar, shows the end string and stops
     * the GIF. It then whistles unless pito is stored false, and speaks the end string unless voz
     * is stored false.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String idApp = getResources().getString(R.string.end);
            ttsManager.initQueue(idApp);
        }

    }


    /**
     * Builds and shows the confirmation dialog inside its constructor; callers create an instance
     * and drop it. The close icon and the continue button only dismiss the dialog and leave
     * isPaused set, so the countdown stays stopped until the screen's own continue button is
     * pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView imageViewCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout list screen before this one finishes, so the user lands
                    // there.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno8.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is not set,
                        // matching the banner rule in onCreate.
                        mInterstitialAd.show();
                    }
                    // Stops this screen's timer at its next tick. The dialog is then dismissed and
                    // the activity finished.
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

    /**
     * Builds a request with the test device registered and starts loading. It is called once from
     * onCreate and again after every interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // Null checks guard the banner calls; the banner is paused and resumed with the activity
        // even when it is hidden.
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
        // countDownTimer is assigned in onCreate. Cancelling it here stops further ticks from
        // touching views of the destroyed activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
