/*
 * Runs one timed exercise screen. It loads this exercise's name, description and GIF, counts down
 * 35 seconds with a progress bar and timer text, and then moves on to P15. The countdown uses
 * CountDownTimer instances that read the shared isPaused and isCanceled flags on every 100 ms tick
 * and cancel themselves when either is set, so buttons, dialogs and lifecycle callbacks stop the
 * clock just by setting flags. Resuming, whether from the continue button or from onStart after
 * onStop, builds a new timer from timeRemaining. Spoken cues and a whistle are gated by default
 * preferences, while subscription flags in a separate preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.DialogInfoClases6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 35 in onCreate. Both the initial timer length (duration *
     * 1000 ms) and the progress divisor (duration * 10) derive from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Read on every tick. When true, the running timer cancels itself on its next tick, so the
     * buttons never cancel it directly.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving through the arrows or the exit dialog. It stops the tick loop and keeps
     * onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button and onStart resume
     * from it, and it is 0 before the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it exactly once by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    String ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private InterstitialAd mInterstitialAd;

    /**
     * Separate preference file holding the subscription flags. The voz and pito settings come from
     * the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user counts as unsubscribed until a flag is saved as
        // true.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    /**
     * Passed to the banner's ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and restart
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused. The timer then cancels on its
        // next tick and stays stopped until the continue button is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Configuración del dialog info
                DialogInfoClases6Nivel2Entreno20 opcAdd = new DialogInfoClases6Nivel2Entreno20( M9.this);
            }
        });

        // The exercise data are fixed here: string resources for name and description, an asset
        // file for the GIF, and an id passed on as the video extra.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // Name of the following exercise, spoken by the right arrow and at the end of the
        // countdown.
        ejercicioNext =  getResources().getString(R.string.z15);

        // Slots ejer11 to ejer15 of the shared layout are hidden on this screen.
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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes. If reading
            // fails, the IOException is caught and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tool = findViewById(R.id.ejer9);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_ejercicio = findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the four exercise values as extras. This screen
                // stays paused behind it.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer runs for 35000 ms.
        int numTools = Integer.parseInt("35");
        duration = numTools;

        // Find your banner ad in the layout file
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: true hides the banner and skips setUpBottomBanner,
        // and false loads the banner. The biyearly and yearly checks run only inside the true
        // branch.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscribed, ad will never display
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Subscribed, ad will never display
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Subscribed, ad will never display
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            // Not subscribed, set up the AdView
            setUpBottomBanner();

        }

        //Continue Button
        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and creates a new one from the saved
                // timeRemaining. duration is unchanged, so the progress still scales against the
                // full 35 seconds.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // The resume cue is spoken when voz is true or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }

            }
        });

        //Pause Button
        ImageView pause = findViewById(R.id.pausa);
        // Pausing only sets the flag. The next tick, at most 100 ms later, sees it and cancels
        // without updating timeRemaining, so the resume starts from the previous tick's value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }

                isPaused = true;
            }
        });

        //Left Button
        ImageView left = findViewById(R.id.left);
        // Both flags are set so the timer cancels on its next tick and onStop does not schedule a
        // resume for this finishing screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String sonido = ejercicioName;
                    String completeSound =  pausa + sonido;
                    ttsManager.initQueue(completeSound);
                }

                // No transition animation is used, and finish removes this screen so Back does not
                // return to it.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right Button
        ImageView right = findViewById(R.id.right);
        // Skips ahead with the same steps as the end of the countdown, minus the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String sonido = ejercicioNext;
                    String completeSound =  pausa + sonido;
                    ttsManager.initQueue(completeSound);
                }

                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Close Button
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogCerrarRutina builds and shows its dialog from its constructor, so creating
                // it is enough. The timer is paused while the dialog is open.
                DialogCerrarRutina opcAdd = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share Button
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the timer too. Because isPaused is already true, onStop does not
                // set resumeOnStart, and the screen comes back from the chooser still paused.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Time
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before any click can reach the listeners above that call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;
        // First run of the countdown, ticking every 100 ms from 35000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 the divisor is 350. At 35000 ms the bar shows 100, and at
                    // 17500 ms it shows 50 while the text shows 17 (17500 / 1000 by integer
                    // division).
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // Runs only if no tick cancelled the timer first.
                onCountdownFinish();
            }
        }.start();

        // An interstitial is requested now and requested again each time one is closed, so the
        // exit dialog has a fresh ad to show.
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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining and speak the
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped here. If the user had already paused, resumeOnStart
        // stays false and the screen returns paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses and asks for confirmation in the exit dialog.
        DialogCerrarRutina opcAdd = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Close Exercise
    private class DialogCerrarRutina {

        /**
         * The close icon and the continuar button only dismiss the dialog, leaving the screen
         * paused until the continue button is tapped. Salir leaves the workout.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class screen, shows the interstitial when the monthly flag is
                    // false, marks this screen canceled, then dismisses the dialog and finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Subscribed, ad will never display
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shared end of both timers. It clears the bar, plays the whistle when pito is true or unset,
     * speaks the pausa text followed by the next exercise when voz is true or unset, and then
     * replaces this screen with P15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String sonido = ejercicioNext;
            String completeSound =  pausa + sonido;
            ttsManager.initQueue(completeSound);
        }

        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Set up Banner
    private void setUpBottomBanner() {
        // Builds a request tagged with the test device id and loads it into the banner. Both
        // listener callbacks are empty.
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy. Each call is skipped when the banner is null.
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

    //Interstitial Ad
    private void requestNewInterstitial() {
        // Uses the same test device id as DEVICE_ID, written inline.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
