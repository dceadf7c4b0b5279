/*
 * Runs one timed exercise step of a workout. It shows the title and a looping GIF read from
 * assets, counts 20 seconds down on a text view and a rotated progress bar, and when time runs out
 * it whistles, announces the next exercise and replaces itself with P6. The isPaused and
 * isCanceled flags are shared by the buttons, lifecycle callbacks and timers: buttons only set
 * them, and a running timer cancels itself on its next tick once either is true. Continue builds a
 * new timer from timeRemaining, and onStop and onStart pause and resume through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.DialogInfoClases5Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every way out of this screen calls finish, so it does not stay on the back stack when moving to
 * P5, P6 or C5N1E10.
 */
public class M5 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds; the progress formula divides by it, so it must be set
     * before the first tick.
     */
    private int duration;

    private boolean isPaused = false; // Variable to track whether the timer is paused
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; a resumed countdown starts from
     * here, so a pause costs at most about one 100 ms tick.
     */
    private long timeRemaining = 0; // Remaining time when the timer is paused
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart restarts only countdowns the
     * user had not paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";

    // Get the preferences object
    private SharedPreferences getPreferenceObject() {
        // The private MyPrfDB file holds the subscription flags, apart from the default
        // preferences that hold the voice and whistle switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    //  get the preference editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    // get value from preferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so the user counts as not subscribed.
        Boolean value = getPreferenceObject().getBoolean(key, false);
        return value;
    }

    //save value in preferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning, so a read right after sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Dialog Info clases
        final ImageView buttonInfoclass = findViewById(R.id.buttonInfoClases);
        // Only the flag is set; the running timer sees it on its next tick and cancels itself, and
        // the countdown stays stopped after the dialog until Continue is pressed.
        buttonInfoclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Dialog info clases
                new DialogInfoClases5Nivel1Entreno10(M5.this);
            }
        });

        // Ejercicio actual
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // Nombre del siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.z73);


        // clases test image y fondo
        ImageView imgImageView = (ImageView) findViewById(R.id.image);
        imgImageView.setImageResource(R.drawable.clases_05);

        // clases test name
        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into a byte array because the GIF view is fed bytes, not a
            // stream.
            InputStream inputStream = getAssets().open( ejercicioGif );
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the gif the screen works without animation
        }


        // Dialog descripcion
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgImageView2 = (ImageView) findViewById(R.id.ejer5);
        imgImageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutImageEjercicio = (LinearLayout) findViewById(R.id.info);
        layoutImageEjercicio.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;

                        // DetailActCls receives the title, description, GIF asset name and video
                        // id under the keys titulo, desc, gif and video.
                        Intent intent = new Intent(M5.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                }
        );


        // setup the shared prefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // clases count down clock duration
           duration = Integer.parseInt("20");

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when true the banner is hidden and the nested checks can
        // only hide it again, when false the banner is loaded.
        if ( getSubscribeItemValueFromPref( SubsActivity.monthlyId ) ) {
            mBottomBanner.setVisibility(View.GONE);

            if ( getSubscribeItemValueFromPref( SubsActivity.biyearlyId ) ) {
                mBottomBanner.setVisibility(View.GONE);

                if ( getSubscribeItemValueFromPref( SubsActivity.yearlyId ) ) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        }else{
            setUpBottomBanner();
        }

        // Boton continuar
        final ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation(); // Start animation
                isPaused = false;   // Reset the isPaused flag
                isCanceled = false; // Reset the isCanceled flag

                // Create a new CountDownTimer with the remaining time
                long remainingTime = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking together, which
                // would otherwise both call onCountdownFinish and open P6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remaining milliseconds, so the seconds
                // text and bar carry on from where the pause left them.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer, so a resumed bar lines up with the
                            // bar before the pause.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if it's paused or canceled
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is created later in onCreate, but click listeners run only after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String text_sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_sn_weiter);
                }
            }
        });

        // Boton pausar
        final ImageView imageViewPausar = findViewById(R.id.pausa);
        imageViewPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Pause animation

                if (sharedPref.getBoolean("voz", true)) {
                    String text_sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_sn_pause);
                }

                // Setting the flag after the speech still stops the countdown, because the timer
                // checks the flag on every tick instead of being cancelled here.
                isPaused = true;
            }
        });

        // Boton previous
        final ImageView imageViewPrevious = findViewById(R.id.left);
        imageViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the current timer at its next tick, so it cannot reach onFinish
                // and open P6 after this screen has moved back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text_pausa + ejercicioName);
                }

                // Previous step; with no transition animation and finish, the new screen replaces
                // this one instead of stacking on it.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton next
        final ImageView imageViewNext = findViewById(R.id.right);
        imageViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text_pausa + ejercicioNext);
                }

                // Skipping forward opens the same P6 screen that a finished countdown opens.
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton close rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog does not block, so the flag is set after it appears; closing
                        // it by its close or continue button leaves the countdown paused until
                        // Continue is pressed.
                        new DialogCerrarRutina(M5.this);

                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });


        // Boton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        M5.this.startActivity(Intent.createChooser(share, "Share with"));
                    }
                });

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the draining bar shrinks toward the opposite end.
        progressBar.setRotation(180); // Rotate the progressBar by 180 degrees

        textView = findViewById(R.id.timer);

        // Inicializar TTS
        ttsManager = new TTSManager();
        // Set up before the first countdown so speech is ready for the pause, continue and finish
        // announcements.
        ttsManager.init(this);

        // Count down timer
        long milliInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(milliInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 15999 ms shows as 15 and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress falls from 100 to 0: with duration 20 the divisor is 200, so 20000
                    // ms gives 100, 15000 ms gives 75 and 0 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if it's paused or canceled
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loading again after each close gives the exit dialog a fresh ad the next time.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // close Ads
                requestNewInterstitial();
            }
        });

        // The first load starts here so an ad can be ready when the user leaves through the exit
        // dialog.
        requestNewInterstitial();

    } // onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to view, even when the countdown stays paused.
        gifImageView.startAnimation(); // Start animation
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking Continue from code clears both flags and rebuilds the timer from
            // timeRemaining, just as if the user had pressed it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resumption; one the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Pause animation
    }

    @Override
    public void onBackPressed() {
        // Dialog cerrar rutina
        new DialogCerrarRutina(M5.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish: it sets the bar to empty, whistles and announces the
     * next exercise when those switches are on, then replaces this screen with P6.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String text_pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text_pausa + ejercicioNext);
        }
        Intent intent2 = new Intent(M5.this, P6.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Building an instance shows the exit confirmation; callers keep no reference to it.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button    buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button    buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes back to C5N1E10; as with the banner, only a false monthly flag leads to
                    // the interstitial being shown.
                    startActivity(new Intent(getApplicationContext(), C5N1E10.class));

                    if ( getSubscribeItemValueFromPref( SubsActivity.monthlyId ) ) {

                        if ( getSubscribeItemValueFromPref( SubsActivity.biyearlyId ) ) {

                            getSubscribeItemValueFromPref( SubsActivity.yearlyId );

                        }

                    }else{
                        mInterstitialAd.show();
                    }

                    // isCanceled stops the countdown at its next tick, so it cannot open P6 once
                    // the user has left.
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

    // BAnner ads
    private void setUpBottomBanner() {
        // Each banner request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is paused, resumed and destroyed together with the activity, guarded in case
        // the view was not found.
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


    // Interstitial ads refresh
    private void requestNewInterstitial() {

        // Uses the same test-device request as the banner; onCreate and onAdClosed both call this,
        // so a new ad loads after each one is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);

    }

} // class M5
