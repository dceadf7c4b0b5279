/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name, an animated
 * GIF from the app assets and a 40-second countdown with a progress bar and spoken cues, then
 * opens the next screen. The countdown state lives in isPaused, isCanceled and timeRemaining,
 * which the buttons, the lifecycle callbacks and the timer's own ticks all read and write. A
 * paused timer stops itself at its next tick, and resuming replaces it with a fresh timer started
 * from timeRemaining. Subscription flags in a private preference file decide whether banner and
 * interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.DialogInfoClases6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Name of the private preference file that holds the subscription flags; the voice and whistle
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Exercise length in seconds; it sets the first timer's length and is the divisor scale for
     * the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown at its next tick; isCanceled does the same and also keeps
     * onStop from arranging an automatic resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick, used as the starting length when
     * the continue button rebuilds the timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item ) {
        return getPreferenceObject().getBoolean(item,false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean itemValue ) {
        getPreferenceEditObject().putBoolean(itemName,itemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tick period in milliseconds; with 100 ms ticks, a pause stops the timer within about a
        // tenth of a second.
        final int countDownInterval2 = 100;

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The constructor builds and shows the dialog itself, so the instance isn't kept.
                DialogInfoClases6Nivel2Entreno7 pop = new DialogInfoClases6Nivel2Entreno7(M1.this);
            }
        });

            /*---------------EJERCICIOS----------------------------------------------  */

        ejercicioName = this.getResources().getString(R.string.z11);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = this.getResources().getString(R.string.z15);

        // Only ejer1 gets an icon below; these five exercise slots are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        /*   //--------------fin-------------   */

        ImageView image = findViewById(R.id.image);
        final int imageId = R.drawable.clases_06;
        image.setImageResource(imageId);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view; if the asset can't be
        // opened the exception is swallowed and the view simply stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Final copies are needed because the click listener below captures them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen leaves the countdown paused; it resumes only through
                // the continue button.
                Intent newActivity = new Intent(M1.this, DetailActCls.class);
                newActivity.putExtra("titulo", titulo2);
                newActivity.putExtra("desc", desc);
                newActivity.putExtra("gif", gif);
                newActivity.putExtra("video", video);
                startActivity(newActivity);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 40, so the first timer runs 40,000 ms.
        duration = Integer.parseInt("40");

        this.mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is set the banner is hidden and the inner checks
        // only hide it again, otherwise the banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            this.mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                this.mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    this.mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView streck = findViewById(R.id.continuar);
        streck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing isCanceled here is what lets play resume after the close or back dialog
                // is dismissed with its continue button.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // The old timer may still be live if continue is pressed while running, and
                    // two timers would both update the display and both reach onCountdownFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval2) {
                    public void onTick(long millisUntilFinished) {
                        long I_Seconds = millisUntilFinished / 1000;

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(I_Seconds));
                            // Maps the remaining time to 0 to 100: with a 40-second duration the
                            // divisor is 400, so 40,000 ms gives 100, 23,450 ms gives 58, and 0 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Recorded only while running, so a pause keeps the value from the
                            // last active tick, for example 23,450 ms, and the display shows 23.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing never cancels the timer directly; the next tick sees the
                            // flag and stops it.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is already set.
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String frag = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frag);
                }

                // The timer stops itself at its next tick; timeRemaining keeps the value for the
                // continue button.
                isPaused = true;
            }
        });

        final ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina pop = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
                // Also marked canceled so that onStop does not schedule an automatic resume while
                // the dialog is open.
                isCanceled = true;
            }
        });

        final ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stops this timer so it cannot reach onCountdownFinish and open the next screen a
                // second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frag = getResources().getString(R.string.pausa);
                    String ejercicioNext = M1.this.ejercicioNext;
                    ttsManager.initQueue(frag+ejercicioNext);
                }

                // Unlike onCountdownFinish, finish is not called here, so this screen stays on the
                // back stack.
                Intent newActivity = new Intent(M1.this, P2.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina pop = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /*---programita-----*/

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visually empties in the opposite direction as the value
        // falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1,000 gives 40,000 ms for the first run; later runs use timeRemaining
        // instead.
        final int milliSeconds2 = duration * 1000;
        countDownTimer = new CountDownTimer(milliSeconds2, countDownInterval2) {

            public void onTick(long millisUntilFinished) {
                long I_Seconds = millisUntilFinished / 1000;

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(I_Seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, before the user presses anything.
        countDownTimer.start();
        /*---------------------fin programita------------*/


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers loading a new one, so one can be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Also runs on first launch, when resumeOnStart is still false and only the animation
     * restarts.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so resuming after returning to the screen
            // follows the same path as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because the screen is leaving and there may be no further tick to
            // notice the pause flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the dialog, whose exit button
        // finishes the activity.
        DialogCerrarRutina pop = new DialogCerrarRutina(M1.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*   -------------TIME FINISH------------ **/
    private void onCountdownFinish() {
        // Forces the bar to empty, since the last tick may have left a small value above 0.
        progressBar.setProgress(0);

        // Both cues default to on when the user never set the preference.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String frag = getResources().getString(R.string.pausa);
            String ejercicioNext = M1.this.ejercicioNext;
            ttsManager.initQueue(frag+ejercicioNext);
        }

        Intent myIntent = new Intent(M1.this, P2.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);

        // Finishing here removes this screen from the back stack once the exercise is done.
        finish();
    }


    //SUBS

    /*   Bottom Banner   */

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner.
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
        // The banner stays null only if the layout lacks it; the checks guard every lifecycle
        // call.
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

    //DIALOG ITEM

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the dialog in one step; callers pause the countdown themselves
         * before or right after creating it.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout's overview screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class));
                    // subscribers don't see the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Shown only when the monthly flag is not set, matching the banner rule in
                        // onCreate.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so neither a pending tick nor onStop can
                    // restart it while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the continue button
                    // is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    //INTERSTITIAL

    private InterstitialAd mInterstitialAd;

    /**
     * Called once from onCreate and again after every closed interstitial, each time with the same
     * test-device request as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
