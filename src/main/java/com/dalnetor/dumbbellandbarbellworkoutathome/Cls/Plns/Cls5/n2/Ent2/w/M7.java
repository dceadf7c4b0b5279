/*
 * Runs one 40-second exercise screen. It shows a looping demonstration GIF from assets, a
 * countdown as text and as a progress bar, optional spoken prompts and a whistle, and moves on to
 * P7 (left arrow) or P8 (right arrow or when time runs out). The click handlers and the timers
 * share three fields: isPaused, isCanceled and timeRemaining. Each timer stops itself once a flag
 * is set, and the continue button restarts counting from timeRemaining. onStop and onStart pause
 * and resume a running count. A banner and an interstitial are loaded unless the stored
 * monthly-subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Both helpers open the same private preferences file (mode 0), so subscription flags written
     * through the editor are seen by the reader. commit() writes synchronously.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() {SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit();}
    public boolean getSubscribeItemValueFromPref(String key) {return getPreferenceObject().getBoolean(key, false);}
    public void saveSubscribeItemValueToPref(String key, boolean value) {getPreferenceEditObject().putBoolean(key, value).commit();}

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Default preferences hold the "voz" (speech) and "pito" (whistle) switches. Every read uses
     * true as the default, so both are on until the user turns them off.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Filled from resources in onCreate. ejercicioNext is the name spoken when leaving forward,
     * both by the right arrow and when the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * isPaused marks a stop the user can resume, and isCanceled a stop because the screen is being
     * left. Either one makes the running timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last remaining time in ms seen by an active tick. The continue button uses it as the length
     * of the new timer, so a resumed count picks up where the old one stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a count was running, so onStart resumes just counts the user did not
     * pause.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the 40-second
        // timer.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the count. Nothing here resumes it; the user must
                // press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name read below, and a video id handed unchanged to the detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // The whole GIF is read into memory before animating. An IOException is ignored, so a
        // missing asset leaves the view empty while the timer and navigation still work.
        try {
            AssetManager assets = getAssets();
            InputStream open = assets.open(ejercicioGif);
            bytes = IOUtils.toByteArray(open);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Final copies fix the values sent to the detail screen at the moment onCreate runs.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Herramientas
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        ImageView ejer11 = findViewById(R.id.ejer11);
        // These icon slots are hidden for this exercise; only the slot set above stays visible.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Audio & Pito
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Exercise length in seconds
        duration = 40;

        /**-----------------------------ADS------------------------------------*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only a true monthly flag hides the banner. When it is false, an ad is loaded whatever
        // the biyearly and yearly flags hold.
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
        }//ADS!
        /**-----------------------------ADS------------------------------------*/

        //Timer
        ImageView buttonInicio = findViewById(R.id.continuar);
        buttonInicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so that two timers never tick at once and write
                // timeRemaining over each other.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer stops itself on its next tick, at most 100 ms
                        // later. The resume button then cancels it and starts a new one from the
                        // saved timeRemaining.
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // duration * 10 is 400, so a full 40 000 ms gives 100 and 20 000 ms
                            // gives 50. The bar tracks the share of the 40 seconds still left,
                            // also on a resumed count.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                           this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //Audio
                if (sharedPref.getBoolean("voz", true) == true) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        // Pause only raises the flag. The timer cancels itself on its next tick, and timeRemaining
        // keeps the value from the last active tick.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Audio
                if (sharedPref.getBoolean("voz", true) == true) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        // Setting both flags stops the current timer and keeps onStop from scheduling a resume for
        // this closing screen. The zero transition plus finish() swaps screens without animation
        // and without leaving this one on the back stack.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Audio
                if (sharedPref.getBoolean("voz", true) == true) {
                    // The spoken prefix is followed by this exercise's own name. The right arrow
                    // and the finished countdown use the next exercise's name instead.
                    String audioExNombre = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(audioExNombre);
                }

                Intent i = new Intent(M7.this, P7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Audio
                if (sharedPref.getBoolean("voz", true) == true) {
                    String audioExNombre = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(audioExNombre);
                }

                Intent i = new Intent(M7.this, P8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Top
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Close pauses the count and asks for confirmation instead of leaving at once.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text message holding the app's store link.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end, so the falling
        // progress shrinks toward that side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the click listeners are set up, which is safe because they use ttsManager
        // only when clicked. onCountdownFinish relies on it too.
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // The first timer starts at once with 40 × 1000 = 40 000 ms and ticks every 100 ms. Its
        // tick logic matches the continue button's timer.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished/1000));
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
        countDownTimer.start();

        /** Interstitial Banner prepare */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so a later show has an ad
        // loading or ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });//interstitial banner!
        // First load, so an ad can be ready when the exit dialog calls show().
        requestNewInterstitial();
        /**--------------------------------------------------*/

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clicking the continue button reuses its whole resume path: a fresh timer from
        // timeRemaining, the GIF, and the spoken resume prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is running gets auto-paused and marked for resume. A count the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Building this object shows the exit dialog, so callers keep no reference to it. Dismissing
     * with the close icon or the continue button leaves the count paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity() ends the activities of this task before C5N2E2 is started,
                    // so back does not return to the exercise screens. isCanceled stops the timer
                    // and keeps onStop from setting up a resume.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E2.class));
                    //Interstitial Show
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Interstitial banner!
                        mInterstitialAd.show();
                    }
                    //Interstitial!
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Back never leaves directly. It pauses the count and shows the same confirmation dialog as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the count reaches zero. It clears the bar, plays the whistle and speaks the next
     * exercise's name if enabled, then moves to P8 the same way the right arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //Pito
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Audio
        if (sharedPref.getBoolean("voz", true) == true) {
            String audioExNombre = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(audioExNombre);
        }

        Intent i = new Intent(M7.this, P8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /** --------------------ADS------------------ */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Called only when the monthly flag is false. The listener callbacks are empty, so loading and
     * closing add nothing beyond the default behaviour.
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
        // The null checks let these lifecycle forwards run even if onCreate did not get as far as
        // finding the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner while the activity is in the background stops its ad activity until
        // onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }///ADS!
    /** -----------------------------------------------------------------------------*/


    /** Interstitial Banner */
    private InterstitialAd mInterstitialAd;

    /**
     * Builds a fresh request each time. It is called once in onCreate and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    } //interstitialBanner!

}
