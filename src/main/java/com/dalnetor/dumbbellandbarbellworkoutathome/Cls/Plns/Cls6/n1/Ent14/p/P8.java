/*
 * Runs one timed step of a workout sequence: a 55-second countdown screen with an exercise title,
 * its GIF from assets, and pause, resume, skip, share and close controls. onCreate wires the views
 * and starts the first CountDownTimer. The controls then work through the shared isPaused and
 * isCanceled flags, which each timer's onTick checks before cancelling itself, while timeRemaining
 * keeps the milliseconds needed to build a fresh timer on resume. When a timer finishes, or the
 * user skips, the activity may speak a name through TTSManager and moves to M8 or M7. Subscription
 * flags in a private preferences file decide whether the banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.DialogInfoClases6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then shared by the finish, resume, pause and skip paths
     * to queue spoken text.
     */
    private TTSManager ttsManager = null;
    /**
     * Filled from resources in onCreate. ejercicioName is spoken when moving forward to M8, and
     * ejercicio0Name when moving back to M7.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Only ejer11 to ejer15 are assigned here, and all five are hidden in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Holds the subscription flags. It is a different file from the default preferences that hold
     * the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a device with no recorded subscription is treated
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // AdMob
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //TIMER
    private SharedPreferences sharedPref;
    /**
     * In seconds. The progress formula divides milliseconds by duration * 10, so the bar reads 100
     * at the full duration.
     */
    private int duration;
    // Create a variable for the circular progress bar
    private ProgressBar progressBar;

    // Create a variable for the countdown text inside the progress bar
    private TextView textView;

    /**
     * Set by every control that halts the countdown: pause, info, detail, share, close, back and
     * onStop. Only the resume button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the two skip buttons and the dialog's exit button, so a timer still ticking cancels
     * itself at its next tick. Cleared only by the resume button.
     */
    private boolean isCanceled = false;
    // Milliseconds left when the countdown was paused, used to resume it
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, so onStart knows to restart it. A
     * countdown the user paused is not resumed automatically.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Set up the click listener for the dialog info btn
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        // Set the click listener for the dialog info button
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts the GIF and flags the pause before the info dialog is constructed, so the
                // running timer cancels on its next tick, within 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno14 dialogClases = new DialogInfoClases6Nivel1Entreno14(P8.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // Hides the five indicators this step does not use.
        ejer11 = findViewById(R.id.ejer11);        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);        ejer15.setVisibility(View.GONE);

        // Seteamos el título
        TextView Title = findViewById(R.id.titulo);
        Title.setText(ejercicioName);


        //to get gif from assets folder
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory, because GifImageView plays from a byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //Img
        ImageView ImgDetail1 = findViewById(R.id.ejer8);
        ImgDetail1.setImageResource(R.drawable.ic_ejercicios);
        // Tints the step icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colours.
        ImgDetail1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen superior
        ImageView ImgDetail = findViewById(R.id.image);
        ImgDetail.setImageResource(R.drawable.clases_06);


        //Detail Activity del ejercicio

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout Btn1 = findViewById(R.id.info);
        Btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and hands the title, description, GIF asset name and video
                // id to the detail screen under the keys it reads. The timer stays paused on
                // return until resume is tapped.
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, and the nested checks only repeat
        // that. Only an unsubscribed device loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //TextPausa
        TextView texPausa = findViewById(R.id.textPausa);
        texPausa.setText(R.string.preparate);

        // TIMER

        // Get the shared preferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown duration in seconds
        String descanso = "55";
        // 55 seconds becomes a 55,000 ms timer below.
        duration = Integer.parseInt(descanso);

        // Get the progress bar and set the initial rotation to 180 degrees
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn, which changes where its arc is drawn from.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Passes this activity as the context for the speech engine.
        ttsManager.init(this);

        // Start the countdown timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            //can change the gap to 1000 milliseconds which is 1 second and also modify the progress bar max time accordingly
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are polled on each tick rather than acted on at once. A paused or
                // cancelled timer stops itself here and keeps the last timeRemaining.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 54,999 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //can change the progress for every tick, so that it will be in sync with the progress bar max time
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved every tick so the resume button can build a new timer for exactly what
                    // was left.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both sound settings default to true when they have never been set.
                boolean playWhistle = sharedPref.getBoolean("pito", true);
                if (playWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String s2 = ejercicioName;
                    ttsManager.initQueue(s2);

                }

                progressBar.setProgress(0); // Reset the progress bar

                // ENLACE ENTRE ACTIVITIES
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable transition animation
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from M8 cannot return to this step.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Pausing here lets the timer cancel
                // while the user decides.
                DialogCerrarRutina buttonDialogCR = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView button = (ImageView)findViewById(R.id.buttonShare);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before the share chooser opens, since the chooser takes the foreground.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Add a click listener to the image view
        ImageView button2 = (ImageView) findViewById(R.id.continuar);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume the countdown timer

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so two instances can never tick and finish together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds a new timer from the time left at the last tick. For example, if it was
                // paused at 30,400 ms, the new timer runs 30,400 ms and the bar resumes at 30,400
                // / 550 = 55.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    //can change the gap to 1000 milliseconds which is 1 second and also modify the progress bar max time accordingly
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //can change the progress for every tick, so that it will be in sync with the progress bar max time
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this path follows "pito" and "voz".
                        boolean playWhistle = sharedPref.getBoolean("pito", true);
                        if (playWhistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s2 = ejercicioName;
                            ttsManager.initQueue(s2);
                        }

                        progressBar.setProgress(0); // Reset the progress bar

                        // ENLACE ENTRE ACTIVITIES
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Disable transition animation
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Add a click listener to the image view
        ImageView button3 = (ImageView) findViewById(R.id.pausa);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused. The timer notices this on its next tick and
                // cancels, keeping timeRemaining for resume.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        // Add a click listener to the image view
        ImageView button4 = (ImageView) findViewById(R.id.left);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips back. Setting both flags makes the running timer cancel on its next tick
                // instead of later firing onFinish and opening M8.
                isPaused = true;
                isCanceled = true;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String s2 = ejercicio0Name;
                    ttsManager.initQueue(s2);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable transition animation
                // Unlike the finish path, finish() closes only this activity.
                finish();
            }
        });

        // Add a click listener to the image view
        ImageView button5 = (ImageView) findViewById(R.id.right);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips forward to M8 with the same flags as skip back, so the old timer cannot
                // fire onFinish and open M8 a second time.
                isPaused = true;
                isCanceled = true;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String s2 = ejercicioName;
                    ttsManager.initQueue(s2);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable transition animation
                finish();
            }
        });

        // Built with the application context and loaded at the end of onCreate, so an ad can be
        // ready for the exit button.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // Set the adUnitId (defined in values/strings.xml)
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each one closes, so a later show() has one ready.
                requestNewInterstitial();

            }
        });

        // Start loading the ad in the background.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Restarts the GIF and resumes a countdown that onStop paused. One the user paused stays
        // paused.
        gifImageView.startAnimation();
        // Clears the flag first, then replays the resume button's listener. That also restarts the
        // timer from timeRemaining and may speak the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Acts only on a countdown that is actually running. A user pause is left alone, so the
        // screen stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, because ticks may not be
            // delivered while stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Show the close dialog instead of leaving
        DialogCerrarRutina buttonDialogCR = new DialogCerrarRutina(P8.this);
        // Back shows the close dialog and pauses instead of leaving the screen.
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds the request with the test device registered and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is unset. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
    public void onResume(){
        super.onResume();
        // Passes the activity's lifecycle to the banner so it pauses, resumes and releases along
        // with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close-routine dialog in its constructor, and callers keep no reference
     * to it. It closes through its own buttons.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also dismisses it. In every dismiss path the
            // countdown stays paused until resume is tapped.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ImgBtnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button BtnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button BtnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ImgBtnCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only closes the dialog, and the countdown stays paused.
                    dialog.dismiss();
                }
            });

            BtnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity and the earlier ones in its task, then opens the
                    // routine's overview screen.
                    finishAffinity();
                    Intent newintent = new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class);
                    startActivity(newintent);
                    // The interstitial is shown unless the monthly flag is set. The inner
                    // preference reads do not change that outcome.
                    boolean subscribe1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (subscribe1) {
                        boolean subscribe2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (subscribe2) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set so a timer still ticking cancels itself instead of reaching onFinish and
                    // opening M8 after the exit.
                    isCanceled = true;
                }
            });

            BtnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The user still has to tap resume to restart the
                    // countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
