/*
 * One exercise step inside a fixed sequence: M1 is the step before it, M2 the step after, and
 * C5N3E10 is where the exit dialog leads. onCreate wires every button to a shared set of fields
 * (isPaused, isCanceled, timeRemaining, countDownTimer) and starts the first countdown. Every
 * later restart goes through the continuar listener, which onStart also triggers by clicking it
 * after a backgrounding. Sound and voice cues read the default preferences, while ads are shown or
 * skipped by the subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed step of a workout: a 10-second countdown with a looping GIF, after which it
 * moves on to M2. Pausing and leaving stop the running timer through the flags isPaused and
 * isCanceled: each CountDownTimer checks them on every tick and cancels itself. Continuing and
 * onStop also cancel it directly.
 */
public class P2 extends AppCompatActivity {
    /**
     * Loaded only when the monthly subscription flag is false; its pause, resume and destroy are
     * forwarded from the matching activity lifecycle methods below.
     */
    private AdView mBottomBanner;
    /**
     * Shown only from the exit dialog's leave button, and only when the monthly flag is false; it
     * is reloaded after each close.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Holds the subscription flags read here, apart from the default preferences that hold the
     * sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return  pref.edit();
    }

    /**
     * Returns false for a key never stored, so a device with no saved subscription gets the ad
     * path.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Default preferences; "pito" (whistle) and "voz" (voice) are both read with a default of
     * true, so each cue is on until turned off.
     */
    private SharedPreferences sharedPref;
    /**
     * Length of the step in seconds; also the divisor scale in the progress formula.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; a continued timer starts from this value and it
     * stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused does not cancel the timer at once; the
                // timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                // The instance is not kept; constructing it is the whole action here.
                DialogInfoClases5Nivel3Entreno10 dialogAbout = new DialogInfoClases5Nivel3Entreno10(P2.this);

            }
        });

        // ejercicio0Name is spoken when moving back to M1; ejercicioName titles this screen and is
        // spoken when moving on to M2.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before handing it to the view; on an IOException no
        // GIF is set, but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer2 = (ImageView)findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when this screen stops, onStop will not set
                // resumeOnStart, so after returning from the detail screen the user must press
                // continuar.
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });



        //Adview
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref =   PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds become 10000 milliseconds for the timer length.
        long seconds = duration * 1000;
        countDownTimer = new CountDownTimer(seconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                }else{
                    // Integer division truncates, so 9950 ms shows "9" and the last second shows
                    // "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // millis / (duration*10) maps the step onto 0 to 100 for any duration:
                    // 10000/100 = 100 at the start, 4500/100 = 45 partway through.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    // Saved only on live ticks, so the value a pause leaves behind is the last
                    // displayed moment.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Whistle and voice are checked separately; either, both or neither can play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = ejercicioName;
                    ttsManager.initQueue(cadena);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task with the
                // same affinity, so back from M2 does not return into the finished sequence.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's constructor builds and shows it; pausing here keeps the timer from
                // finishing behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share is sent through a chooser; the timer stays paused after returning until
                // continuar is pressed.
                Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                P2.this.startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Used both for a user resume and for the automatic resume from onStart; the
                // spoken cue plays in both cases when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cadena);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long seconds = timeRemaining;
                // A new timer continues from timeRemaining. Like the first timer, its onFinish
                // whistles if "pito" is on, speaks if "voz" is on, and moves to M2.
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from updating the views at
                    // once; pressing continuar while running restarts from the last tick.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(seconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText("" + millisUntilFinished / 1000);
                            // The same formula against the full duration keeps the bar continuous:
                            // resuming at 4500 ms shows 45, not 100.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String cadena = ejercicioName;
                            ttsManager.initQueue(cadena);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here directly; it stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cadena);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are raised so the running timer stops, and onStop later skips setting
                // resumeOnStart.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = ejercicio0Name;
                    ttsManager.initQueue(cadena);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks this step's name, the same cue played when the countdown ends.
                    String cadena = ejercicioName;
                    ttsManager.initQueue(cadena);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading on close means a later show uses a fresh ad rather than the one already
        // displayed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts at creation so an ad may be ready by the time the user leaves.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted on every start because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener, which resets both flags and builds a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is interrupted and marked for resume; a timer the
        // user paused stays paused across backgrounding. countDownTimer is never null here because
        // onCreate assigns it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: nothing closes, the exit dialog opens and the timer
        // pauses.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside dismisses the dialog, and the timer stays
            // paused just as with the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss only; the timer resumes only when the activity's continuar button is
                    // pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the sequence's screens before opening C5N3E10; like the banner, the
                    // interstitial depends only on the monthly flag.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E10.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Raising isCanceled stops any timer still ticking and makes onStop skip
                    // marking a resume.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: dismiss only, leaving the countdown paused.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Called once at creation and again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for non-subscribers; the listener's callbacks are empty, so load results change
     * nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where findViewById found no banner view in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner here pairs with the resume call in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner when the activity is destroyed releases its resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
