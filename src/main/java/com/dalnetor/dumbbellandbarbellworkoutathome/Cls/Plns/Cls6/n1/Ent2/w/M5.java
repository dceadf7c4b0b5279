/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise's title and animated
 * GIF, counts down 35 seconds with a text timer and a progress bar, and then moves on to the P6
 * screen. The countdown is driven by CountDownTimer callbacks that read the shared isPaused and
 * isCanceled flags on every tick and store timeRemaining, so the pause, continue, stop/start and
 * dialog handlers steer the timer only through those fields. The previous, next and finish paths
 * each start another screen and then finish this one, speaking a prompt through TTSManager when
 * the "voz" setting is on. Subscription flags kept in a separate preference file decide whether a
 * bottom banner is loaded and whether an interstitial is shown when the user leaves the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.Clase6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.DialogInfoClases6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    private AdView mBottomBanner;

    /**
     * Set by every handler that should halt the countdown; the timer checks it on each 100 ms tick
     * and cancels itself, so a pause takes effect within one tick.
     */
    private boolean isPaused = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it also scales the progress bar.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set when leaving through previous, next or the dialog's exit, so any running timer cancels
     * itself and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button builds a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    String ejercicioNext, ejercicioDesc, ejercicioName, ejercicioGif, ejercicioVideo;



    //get application's preference storage object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, apart from
        // the default preferences that hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //get preference editor to add, update delete in the preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Opens the same named file as getPreferenceObject and returns a fresh editor; changes
        // apply only once the caller commits.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Here pass the subscription ID as key to get the corresponding value.
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // Keys never stored read as false, so a user without a saved subscription is treated as
        // not subscribed.
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously on the calling thread, so a following read sees the new
        // value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the GIF and the countdown before the info dialog appears; the countdown
                // stays paused until the continue button is pressed.
                new DialogInfoClases6Nivel1Entreno2(M5.this);
            }
        });

        // The current exercise's texts come from resources, while the next exercise's name is used
        // only in the spoken prompt when moving to P6.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ejercicioNext = getResources().getString(R.string.z73);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

         gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the GIF from assets as bytes; if the asset cannot be read, the view is left
            // without an animation and the rest of the screen still sets up.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with these four values under the keys titulo, desc, gif
                // and video, pausing first so the timer stops behind it.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        // Hides the ejer11 to ejer15 images on this screen.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds: the first timer runs 35 × 1000 = 35000 ms, and progress is millis / 350, so
        // it starts at 100 and falls to 0.
        duration = Integer.parseInt("35");

        //Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch: when it is true the banner is hidden and never
        // loaded, otherwise setUpBottomBanner requests an ad.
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

        //CONTINUE BUTTON
        ImageView replaybutton = (ImageView) this.findViewById(R.id.continuar);
        replaybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from ticking at once and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining rather than duration; clearing isPaused and
                // isCanceled beforehand matters, because the new timer's first tick would
                // otherwise cancel it.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 and 17500 ms left this gives 17500 / 350 = 50, half
                            // the bar, while the text shows 17 because integer division drops the
                            // fraction.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voice setting counts as on when it was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String myWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myWeiter);
                }
            }
        });

        //PAUSE BUTTON
        ImageView pausabutton = (ImageView) this.findViewById(R.id.pausa);
        pausabutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String myPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myPause);
                }
                // Only the flag is set; the running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        //PREV BUTTON
        ImageView izquierdabutton = (ImageView) this.findViewById(R.id.left);
        izquierdabutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the old timer and keeps onStop,
                // which runs as this screen finishes, from scheduling a resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myPausa = getResources().getString(R.string.pausa);
                    String EName = ejercicioName;
                    ttsManager.initQueue(myPausa + EName);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // No transition animation, so stepping between exercises looks like one screen;
                // finish removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }

        });

        //NEXT BUTTON
        ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myPause = getResources().getString(R.string.pausa);
                    String Nombre = ejercicioNext;
                    ttsManager.initQueue(myPause + Nombre);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView cerrar = this.findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close dialog and pauses; the dialog's continue button only dismisses
                // it, so the countdown resumes through this screen's continue button.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = this.findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before handing a plain-text link to the system share chooser.
                isPaused = true;
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the click listeners are registered, which works because clicks are
        // delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(M5.this);

        // First run of the countdown from the full duration, ticking every 100 ms; the continue
        // button later replaces it with a timer built the same way from timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // An interstitial is requested at the end of onCreate and again whenever one is closed, so
        // a fresh ad is loading after each is shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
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
        // onStart also runs right after onCreate, where resumeOnStart is still false and the timer
        // from onCreate is already running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the timer is rebuilt from
            // timeRemaining exactly as a user tap would, spoken prompt included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resume; one paused by the user or cancelled by
        // navigation stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish; it empties the bar, plays the whistle when the "pito"
     * setting is on (on by default), speaks the next exercise's name, then opens P6 the same way
     * as the next button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String myPausa = getResources().getString(R.string.pausa);
            String Nombre = ejercicioNext;
            ttsManager.initQueue(myPausa + Nombre);
        }
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The test-device registration is applied here and in requestNewInterstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has navigated back from an ad click.
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is looked up even for subscribers, so it receives resume, pause and
        // destroy whether or not an ad was loaded.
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

    //DIALOG
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent background; the close icon and
         * continue button only dismiss it, leaving the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this task's activities before the routine's start
                    // screen opens; users whose monthly flag is false then see the interstitial,
                    // and isCanceled stops any timer still ticking.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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
     * Registered as a test device in both ad request builders.
     */
    public static final  String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called at the end of onCreate and from the interstitial listener after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
