/*
 * Runs one timed superset exercise screen. It shows the exercise title and an animated GIF read
 * from the assets, then counts down 35 seconds on a text timer and a progress bar, while buttons
 * pause, resume, leave for the pause screen, share, or open info and close dialogs. The click
 * handlers never stop the timer themselves: they set the shared isPaused or isCanceled flag, and
 * the next tick sees the flag and cancels. Resuming builds a new timer from timeRemaining, which
 * each running tick saves. Voice prompts and the end whistle follow the "voz" and "pito"
 * preferences. Ads load only when no monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
//Para Ads
    public static final String DEVICE_ID= "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    //Subscription
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved subscription is treated
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes to disk synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Shared by every click handler and both timers. Setting it to true makes the next tick cancel
     * its timer, and the Continue button clears it again.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The Continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time Continue is pressed. onDestroy cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so a rotation never recreates the activity and never
        // restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

//        Exercise data __24
        ejercicioName = getResources().getString(R.string.man_m8_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_20);
        ejercicioGif = "man_m8_20.gif";
        ejercicioVideo= "nShd_9VIJBw";

        TextView textview = findViewById(R.id.titulo);
        textview.setText(ejercicioName);

        ImageView imagenFondo =  findViewById(R.id.image);
        imagenFondo.setImageResource(R.drawable.clases_b_05);

        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole asset into memory for GifImageView. If the file can't be opened, the
            // IOException is swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opens the detail screen with the title, description, GIF file name and video id as
        // extras. Setting isPaused first makes the countdown cancel itself on its next tick while
        // the detail screen is shown.
        LinearLayout lhelp = findViewById(R.id.info);
        lhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;

                Intent intent_info_ejer = new Intent(MainActivity24.this, DetailActCls.class);
                intent_info_ejer.putExtra("titulo", title);
                intent_info_ejer.putExtra("desc", description);
                intent_info_ejer.putExtra("gif", gif);
                intent_info_ejer.putExtra("video", video);
                startActivity(intent_info_ejer);
            }
        });
        ImageView imagen24 =  findViewById(R.id.ejer24);
        imagen24.setImageResource(R.drawable.ic_tool_8);

        // Read the Shared Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
        // The exercise length in seconds. Both timers use it to turn milliseconds into a progress
        // value.
        duration =
                Integer.parseInt("35");

//        Button about
        ImageView about = findViewById(R.id.buttonInfoClases);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity24.this);
            }
        });

//        Ad banner. Hidden when the monthly subscription is stored in Shared preferences, loaded otherwise
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is hidden or loaded. When it is set,
        // the banner is hidden before any ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }
        // Get buttons for continue, pause, left, right and close

      //Button Continue
        ImageView Continue = findViewById(R.id.continuar);

        // Resumes the countdown after a pause: it clears both flags, cancels any existing timer
        // and starts a new one from timeRemaining. ttsManager is created further down in onCreate,
        // but it already exists here because clicks can only arrive after onCreate returns.
        Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
               //Detener onPause
                isPaused = false;
                isCanceled = false;
                long totalDurationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The same tick logic as the first timer, built again because a cancelled timer is
                // not restarted. It is given the saved milliseconds and 100 as its interval.
                countDownTimer = new CountDownTimer(totalDurationMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 35 the divisor is 350, so 35000 ms gives a progress of
                            // 100, 17500 ms gives 50 and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el temporizador si se ha presionado pausa
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Both preference reads default to true, so voice prompts and the whistle are on
                // until the user turns them off.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Button Pause
        ImageView Pausa = findViewById(R.id.pausa);

        // Only sets the flag. The running timer notices it on its next tick and cancels itself,
        // keeping timeRemaining at the last value it showed.
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true; // Establecer isPaused en true
            }
        });

        // Botones para ir al siguiente o al anterior ejercicio
        ImageView Left = findViewById(R.id.left);

        // Leaves for the pause screen: it sets both flags so the timer cancels itself, announces
        // the pause followed by the exercise name, then finishes this activity.
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause the countdown timer
                isCanceled = true; // Cancel the countdown timer
                if (sharedPref.getBoolean("voz",true)) {
                    String translationP = getResources().getString(R.string.pausa);
                    String translation_AE = ejercicioName;
                    String text = translationP + translation_AE;

                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);

                // Passing 0 for both animations suppresses the transition animation, so the swap
                // to the pause screen is instant.
                overridePendingTransition(0, 0);

                finish();
            }
        });

        //Button ejercicio siguiente (N/A)
        ImageView Right = findViewById(R.id.right);
        // There is no following exercise from this screen, so the forward button is hidden.
        Right.setVisibility(View.GONE);

        //Button close
        ImageView Close = findViewById(R.id.buttonClose);

        // Pauses the countdown and asks for confirmation through DialogCerrarRutina instead of
        // leaving at once.
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Button share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses and offers the app's store page as plain text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar =  findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it appears to drain in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Must be initialised before the first voice prompt. The click handlers and
        // onCountdownFinish all call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives 35000 ms. The product is an int, which holds this value easily.
        long totalDurationMillis = duration * 1000;

        // The first countdown, started as soon as the screen is created. Each tick shows whole
        // seconds left (34999 ms shows 34), updates the bar and saves timeRemaining. A tick that
        // finds either flag set cancels the timer instead.
        countDownTimer = new CountDownTimer(totalDurationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si se ha presionado pausa
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Addons. Initializing Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener below requests a fresh interstitial after each one is closed, so a later
        // show() has a new ad to display.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // Setting up ads finish
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop start and stop the GIF animation as the screen becomes visible and
        // hidden. A hidden screen therefore doesn't keep animating.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly. It opens the same confirm dialog as the
        // close button and pauses the countdown.
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called when a countdown runs out. It sets the bar to 0, shows the end text, stops the GIF,
     * then plays the whistle and speaks the end text when each preference allows. It relies on
     * sharedPref and ttsManager having been set in onCreate.
     */
    private void onCountdownFinish() {
        // Set the value of UI to show timer finished
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Play the sound using static function in SoundPool utility calss  sound if preference was set to yes.
        if (sharedPref.getBoolean("pito",true)) {
            // Plays through the static helper with the application context, so the sound does not
            // depend on this activity's lifetime.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Each request registers DEVICE_ID as a test device, and the result is loaded into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)  // This is for testing
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag. It loads the banner with a test-device
     * request and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)  // This is for testing
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume, onPause and onDestroy forward the lifecycle to the banner so it can pause,
        // resume or release its loading. The null check guards against a layout without the banner
        // view.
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
        // Cancels the current timer so no later tick or finish callback touches views or speech
        // after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A throwaway helper whose constructor builds and shows the confirm-exit dialog. No reference
     * to it is kept, and each press of close or back creates a new dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context v) {
            final Dialog dialog = new Dialog(v);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //botón para cerrar el cuadro de diálogo
            ImageView bCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exits the routine: it opens the level screen, shows the interstitial unless the
            // monthly flag is set, marks the timer as cancelled, then dismisses the dialog and
            // finishes. The dialog is dismissed before finish() is called.
            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the level screen, then dismisses the dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Stops the running timer on its next tick, before the dialog is dismissed and
                    // this activity is finished.
                    isCanceled = true; // Cancelar el temporizador

                    // The dialog belongs to this activity's window, so it is dismissed here rather
                    // than left open when finish() runs.
                    dialog.dismiss();
                    finish();
                }
            });

            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Both the close icon and the continue button only dismiss the dialog. They leave
            // isPaused set, so the countdown stays stopped until the Continue control is pressed.
            dialog.show();

        }
    }
}
