/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF
 * loaded from the assets, counts down 35 seconds on a text view and a progress bar, and then moves
 * on to a pause screen. All the controls share the isPaused and isCanceled flags: a running
 * CountDownTimer checks them on each 100 ms tick and cancels itself, so a button stops the count
 * only by setting a flag. Resuming builds a fresh timer from timeRemaining, which each tick saves.
 * Spoken prompts and a whistle depend on the "voz" and "pito" preferences, and the ads are shown
 * unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {


    /**
     * Reads the subscription flags from the PREF_FILE store (mode 0), which is a separate store
     * from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously, and its boolean success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when this screen hands over to the following pause screen, both by the right
     * arrow and when the count ends.
     */
    String ejercicioNext;
    /**
     * Store name for the subscription flags, keyed by the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the count; the running timer reads it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set together with isPaused when the screen is being left, so onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continuar button restarts the count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running count, which tells onStart to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds; it scales both the timer and the progress bar.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;


    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";

        ejercicioNext = getResources().getString(R.string.man_m3_6);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_03);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before animating it; if the asset cannot be read,
        // the view simply stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies let the click listener below send the values as they are at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView iconEjer = (ImageView) findViewById(R.id.ejer5);
        iconEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        // Halts the count and opens the detail screen, passing the title, description, GIF file
        // and video id under the keys it reads.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // Default preferences hold the "voz" (spoken prompts) and "pito" (whistle) switches; both
        // default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog halts both the GIF and the count; the user resumes with
        // continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity5.this);


            }
        });

        //Control ads banner bottom:
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //check for prime
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            //either it premium and cant see ads
            mBottomBanner.setVisibility(View.GONE);
            // Only the monthly flag decides the outcome: when it is true the banner is hidden
            // whatever the other flags hold, and when it is false the banner loads.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //user is not premium show ads
            setUpBottomBanner();
        }

        ImageView button1 = (ImageView) findViewById(R.id.continuar);
        button1.setOnClickListener(new View.OnClickListener() {
            // Resumes the count from timeRemaining with a fresh timer. Clearing both flags first
            // matters, because with either one set the new timer would cancel itself on its first
            // tick.
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long time = timeRemaining;
                // Cancels any earlier timer so that two timers never tick and write timeRemaining
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A running timer stops itself here: setting isPaused or isCanceled halts
                        // it within one 100 ms tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Display the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same scale as the first timer, so a resumed count continues
                            // from the bar position where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // The prompt plays on every resume, including one triggered by onStart after the
                // screen returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

            }

        });

        ImageView button2 = (ImageView) findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            // Sets only the flag; the timer cancels on its next tick, and timeRemaining keeps the
            // last saved value for continuar.
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String prompt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(prompt);
                }

                isPaused = true;
            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            // Leaves for the previous pause screen and announces the current exercise name.
            // Finishing removes this screen from the back stack, and overridePendingTransition(0,
            // 0) switches with no animation.
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ename = ejercicioName;
                    String speech = text + ename;
                    ttsManager.initQueue(speech);
                }


                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            // Skips ahead to the next pause screen, as a finished count does, but without the
            // whistle.
            public void onClick(View view) {


                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ename = ejercicioNext;
                    String speech = text + ename;
                    ttsManager.initQueue(speech);
                }


                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            // Shows the exit dialog and halts the count; if the dialog is dismissed, the count
            // stays paused.
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity5.this);


                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            // Halts the count and offers the store link to any app that accepts plain text.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it draw from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Must be created here, before any handler can run; the handlers were attached earlier but
        // only fire after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {

                    cancel();

                } else {


                    // Display the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: at 17500 ms left, 17500 / (35 * 10) = 50, so the bar sits at 50 and
                    // the text shows 17500 / 1000 = 17. A full 35000 ms maps to 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }


            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


//Inicializar Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each close, so a later exit can show one again.
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF. A timer paused by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        // Simulating the continuar click reuses its restart logic, including the spoken prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is stopped and marked for resume; a count the user paused is left
        // alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it asks through the exit dialog and halts the count
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the caller keeps no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or an outside tap closes it like the close icon does,
            // leaving the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close;
            Button salir, cont;
            close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            salir = (Button) dialog.findViewById(R.id.buttonSalir);
            cont = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Opens the routine screen. The timer is cancelled below, and this activity is
                    // then finished.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno4.class));

                    // The interstitial appears only when the monthly flag is false; the nested
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        //either it premium and cant see ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        //user is not premium show ads
                        mInterstitialAd.show();
                    }

                    // Setting the flag stops any timer that is still running on its next tick,
                    // before the activity is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });
            // Only closes the dialog; the count stays paused until continuar is pressed.
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }


    /**
     * Runs when the count reaches zero. It empties the bar, optionally whistles and announces the
     * next exercise, then replaces this screen with the next pause screen, as the right arrow
     * does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ename = ejercicioNext;
            String speech = text + ename;
            ttsManager.initQueue(speech);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds a request that registers DEVICE_ID as a test device, then loads the banner; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
        // Forwards the lifecycle to the banner so it resumes with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after every close, always with the same test-device
     * request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

}
