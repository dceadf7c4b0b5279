/*
 * A portrait exercise screen that loops an asset GIF of one exercise and runs a 65-second
 * countdown. When the countdown ends, it whistles and speaks, then moves on to M2 and closes the
 * task's activities. The pause, info, share, close, back, left and right controls stop the
 * countdown only by setting isPaused and isCanceled, which each tick checks before cancelling its
 * timer. The continuar control builds a new timer from the saved timeRemaining, and onStop and
 * onStart reuse it through resumeOnStart. A bottom banner and an interstitial are loaded only when
 * the monthly subscription flag in PREF_FILE is not true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Created and initialized in onCreate, then used by the timer and the controls to queue spoken
     * text.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Flags shared by every control and both timers: once either is true, the next onTick cancels
     * the running timer instead of updating the views.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that updated the views, and is the length
     * given to the timer that continuar builds; it starts at 0.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart when it resumes.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used both for the timer's total length and for scaling the
     * progress bar.
     */
    private int duration;
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * PREF_FILE names the preference file that holds the subscription flags, and DEVICE_ID is
     * passed to addTestDevice in both ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793", PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE with mode 0, which is Context.MODE_PRIVATE, on every call.
     */
    private  SharedPreferences getPreferenceObject(){
        return  getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return  pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a user with no saved flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String prefKeyName){
        return getPreferenceObject().getBoolean(prefKeyName,false);
    }

    /**
     * commit writes synchronously, and its boolean result is discarded here.
     */
    public void saveSubscribeItemValueToPref(String prefKeyName,boolean isSubs){
        getPreferenceEditObject().putBoolean(prefKeyName,isSubs).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused halts the countdown on its next tick, and it stays halted until
                // continuar is pressed, even after the info dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(P2.this);
            }
        });

        // Ejercicio Información -------------------------------------------

        ejercicio0Name = getResources().getString(R.string.z02);
        // ejercicio0Name is only spoken by the left control before it opens M1, while
        // ejercicioName is the title and is spoken when moving on to M2.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Ejercicio Información -------------------------------------------
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before animating; if opening or reading
        // fails, the exception is swallowed and the view is left without bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView ejer2Image = (ImageView) findViewById(R.id.ejer2);
        ejer2Image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red color resource.
        ejer2Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView clases = (ImageView) findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_07);

        // Final copies are captured by the anonymous listener below and sent as extras to
        // DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ----------------------------------------------------------------------
        // Bottom Banner
        // ----------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again, so the monthly flag alone decides whether setUpBottomBanner
        // runs.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            //if subscription active
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                //if subscription active
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    //if subscription active
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // activate the ads
            setUpBottomBanner();
        }
        // ----------------------------------------------------------------------
        // Bottom Banner
        // ----------------------------------------------------------------------

        // Cliente Prepara Tiempo -------------------------------------------
        TextView clientePrepara = (TextView)findViewById(R.id.textPausa);
        clientePrepara.setText(R.string.preparate);
        // Cliente Prepara Tiempo -------------------------------------------


        // Get sound effects
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Counter configuration
        duration  = Integer.parseInt("65");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so its filled part shrinks in the opposite direction as
        // the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS Init
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over 65000 ms. The text shows whole seconds, truncated, so 64900
        // shows 64. Progress is millis divided by duration*10, which maps onto 0 to 100: 65000/650
        // is 100 and 32500/650 is 50.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A timer cancels itself from inside its own tick, which is how the pause
                    // flags take effect.
                    cancel();
                }
            }

            // The pito and voz preferences both default to true, so the whistle and speech play
            // unless they are switched off. overridePendingTransition(0,0) removes the transition
            // animation, and finishAffinity closes this activity and those below it in the task.
            public void onFinish() {

                final boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // TTS
                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String namePlus = ejercicioName;
                    ttsManager.initQueue(namePlus);
                }

                progressBar.setProgress(0);
                final Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the confirm dialog and pauses the countdown; dismissing the dialog does
                // not resume it.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Pauses before opening the chooser with a plain-text store address; the countdown
                // stays paused after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume phrase when voz is on, then clears both flags so the new
                // timer's ticks update the views.
                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String namePlus = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(namePlus);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any existing timer first, so two timers cannot both drive the text and
                // the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining and keeps dividing by the full duration, so the bar
                // continues where it stopped: 40000 ms left gives 40000/650, which is 61.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Does the same finishing steps as the first timer: whistle, speak the
                    // exercise name, then go to M2 and close the task's activities.
                    public void onFinish() {

                        // TTS
                        final boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        final Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown and the GIF and speaks the pause phrase; only continuar
                // restarts them.
                gifImageView.stopAnimation();
                isPaused = true;

                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String namePlus = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(namePlus);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any running timer cancel on its next tick. Plain
                // finish() then closes only this activity before M1 shows.
                isPaused = true;
                isCanceled = true;

                // TTS
                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                final Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M2 in the same way the left control goes to M1, speaking the
                // current exercise name first.
                isPaused = true;
                isCanceled = true;

                // TTS
                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                final Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // ----------------------------------------------------------------------
        // Interstitial Full Screen
        // ----------------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Create ad request.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first. When resumeOnStart is set, it
        // performs a click on continuar, which rebuilds the timer from timeRemaining and speaks
        // the resume phrase.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the countdown was running, so a countdown paused by a control before
        // leaving stays paused on return. It cancels directly rather than waiting for the next
        // tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the confirm dialog and pauses the countdown instead of leaving the screen.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a dialog in its constructor, so creating one is enough to display it.
     * Cerrar and Continuar only dismiss it, and the caller's pause remains.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the task's activities, starts C7ActN1, and shows the interstitial
                    // only when the monthly flag is not true. It then sets isCanceled so a timer
                    // still running stops on its next tick.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        //if subscription active
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            //if subscription active
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                                //if subscription active
                            }
                        }
                    } else {
                        // activate the ads
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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

    /**
     * Loads the banner with a request that registers DEVICE_ID as a test device, then attaches a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the AdView to respond to events corresponding to
        // the ad's lifecycle.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the banner so its ad activity follows the activity lifecycle; the
        // null check guards each of these lifecycle calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's ad activity while this activity is paused.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time, used for the first load in onCreate and again after each
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
