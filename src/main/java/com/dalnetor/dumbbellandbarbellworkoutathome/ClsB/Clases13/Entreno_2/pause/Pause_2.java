/*
 * Runs a rest countdown before a giant-set exercise: it shows the exercise title and animated GIF,
 * counts ten seconds down on a text view and a progress bar, then optionally whistles and speaks
 * the exercise name before opening MainActivity2. The pause, continue, navigation and exit
 * handlers coordinate through the shared flags isPaused and isCanceled and the timeRemaining
 * field. Each timer tick checks those flags and cancels its own timer, and continuing builds a
 * fresh timer from the last recorded remaining time. onStop and onStart pause a running countdown
 * and resume it again through resumeOnStart. Banner and interstitial ads load only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity holding the countdown state; every listener below is an anonymous class that reads and
 * writes these fields on the UI thread.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Name of the private preferences store that holds the subscription flags, separate from the
     * default preferences used for the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc ;

    /**
     * Created and initialised in onCreate; every later speech request goes through initQueue on
     * this instance.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it sets the timer's total and also scales the progress value.
     */
    private int duration;
    /**
     * Set by the pause, info, share, close and back actions; a ticking timer that sees it true
     * cancels itself, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the left, right or exit actions, so a timer still ticking stops
     * instead of reaching onFinish and opening the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a running tick; continue restarts from this value, and
     * it stays 0 until the first tick records one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that the matching onStart
     * resumes it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the same store is
     * reached from any activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never written, which makes a user with no stored purchase
     * see ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read that follows this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF from the app assets into memory for the GifImageView; if the
            // asset cannot be opened, the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView sliderA = findViewById(R.id.ejer2);
        sliderA.setImageResource(R.drawable.ic_ejercicios);
        sliderA.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEjercicioGiantSet = findViewById(R.id.image);
        imageEjercicioGiantSet.setImageResource(R.drawable.clases_b_02);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Pauses the countdown and opens the detail screen, passing the title, description, GIF
        // file name and video id captured as final copies when onCreate ran.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v3) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise a banner ad is requested.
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

        // textView first points to the label, which gets the get-ready text, and is then
        // reassigned to the timer view, so every later setText updates the timer digits.
        textView = findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        // Default preferences hold the user's "pito" (whistle) and "voz" (voice) switches, both
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String pausa = "10";
        duration = Integer.parseInt(pausa);

        progressBar = findViewById(R.id.progressBar);
        // Drawn rotated by 180 degrees, so the falling progress value shrinks the bar from the
        // opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed in int and then widened; for 10 seconds this gives 10000 ms.
        long timeInMillis = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View pause) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_2.this);
            }
        });

        // Initial timer with a 100 ms tick interval, started at once; the continue handler later
        // replaces it with a new one.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled state does not stop the timer from outside; the next tick
                // notices the flag and calls this timer's own cancel(), leaving timeRemaining at
                // its last value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time onto 0 to 100; with 7350
                    // ms left it gives 7350 / 100 = 73 for the bar, while the text shows 7350 /
                    // 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Runs only if no tick cancelled the timer, that is when the rest ends without a pause
            // or navigation in between.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioSig = ejercicioName;
                    ttsManager.initQueue(ejercicioSig);
                }
                progressBar.setProgress(0);
                // The next exercise screen is opened without an animation, and finishAffinity then
                // finishes this activity together with the same-affinity activities below it in
                // the task.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                DialogCerrarRutina dr = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v3) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Clears both flags and replaces any existing timer with a new one that counts down from
        // timeRemaining, reusing the same tick and finish logic as the first timer.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pause) {
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // The GIF restarts before the flags are cleared, so the new timer's first tick
                // already sees the running state.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long timeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Because the total is timeRemaining rather than duration, the progress formula
                // still uses the full duration scale; for example, resuming at 4200 ms continues
                // the bar from 42.
                countDownTimer = new CountDownTimer(timeInMillis, 100) {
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
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioSig = ejercicioName;
                            ttsManager.initQueue(ejercicioSig);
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

        // Pausing only sets the flag and stops the GIF; the timer itself stops on its next tick.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View pause) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Goes back to the previous exercise screen, announcing ejercicio0Name, and uses finish()
        // so the screens below stay in place.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v3) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioSig = ejercicio0Name;
                    ttsManager.initQueue(ejercicioSig);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and goes straight to the next exercise, announcing the same
        // name that onFinish would speak.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View pause) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioSig = ejercicioName;
                    ttsManager.initQueue(ejercicioSig);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is bound to the application context and loaded at the end of onCreate
        // so it can be ready when the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();
        // After each closed interstitial a new one is requested, so a later show has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * On the first start resumeOnStart is false, so only the GIF starts; after an interrupted
     * countdown, clicking continue restarts the timer and speaks the continue phrase if voice is
     * on.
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
     * Only a countdown that was running gets marked for resuming; if the user had already paused,
     * for example through info or share, coming back leaves it paused until continue is pressed.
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
     * The back key never finishes the activity directly; it pauses the countdown and asks through
     * the exit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dr = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that names DEVICE_ID as a test device and starts loading the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Requests a banner ad with the same test-device setting; the listener callbacks take no
     * action.
     */
    private void setUpBottomBanner() {
        AdRequest ar = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(ar);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }

        });
    }

    /**
     * The banner's pause, resume and destroy follow the activity's lifecycle; the null checks
     * cover a layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Inner class so its buttons can call the outer activity's methods and reach its fields;
     * creating an instance builds and shows the dialog right away.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside touch, and like the
            // close and continue buttons this leaves the countdown paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }

            });

            // Opens the workout overview screen, shows the interstitial when the monthly flag is
            // false, then dismisses the dialog and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno2.class));
                    // Only the outer monthly check changes behaviour here; when it is true no
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // This activity is finished on exit. isCanceled keeps any resumed timer
                    // from moving on to the next exercise behind the new screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            // Only closes the dialog; the countdown resumes only through the continue button on
            // the main screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }

}
