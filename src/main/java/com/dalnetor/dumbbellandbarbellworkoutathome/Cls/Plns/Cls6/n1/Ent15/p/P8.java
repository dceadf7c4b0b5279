/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a GIF read
 * from assets, counts down 45 seconds on a text view and a progress bar, and then moves on to M8.
 * The pause, resume, back (M7), forward (M8), info, share and close controls all act through the
 * shared isPaused and isCanceled flags, which the running CountDownTimer checks on every tick.
 * Resuming, whether by the button or by onStart after onStop, replaces the timer with a new one
 * built from timeRemaining. Spoken cues and the whistle depend on the default-preferences keys
 * "voz" and "pito", and ads depend on subscription flags kept in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Names the preferences file that holds the subscription flags. It is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a missing subscription flag counts as not
     * subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * Default preferences, read for "pito" (plays the whistle) and "voz" (speaks cues). Both are
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Every timer also uses it to scale progress, including the
     * resume timer.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back, and cleared only by the resume button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or exiting through the dialog, so the timer can never
     * reach onFinish after that.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen, and the start value of any
     * resume timer. It is 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is spoken when going back to M7, and ejercicioName when moving on to M8 or
     * when the countdown ends.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The class info dialog pauses the countdown and the GIF. Nothing here resumes them, so
        // the user must press the resume button afterwards.
        ImageView imageView8 = findViewById(R.id.buttonInfoClases);
        imageView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // ejercicioGif names an asset file opened below, and ejercicioVideo is passed unchanged to
        // DetailActCls.
        ejercicioGif = "z78.gif";
        ejercicioVideo  = "P4JLDGwpY1w";

        TextView itemName = findViewById(R.id.titulo);
        itemName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // IOUtils reads the whole GIF into memory before GifImageView plays it. If the asset
        // cannot be opened, the view is left without an image and the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView imageViewRen8 = findViewById(R.id.ejer8);
        imageViewRen8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        imageViewRen8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewProgreso = findViewById(R.id.image);
        imageViewProgreso.setImageResource(R.drawable.clases_06);

        // These final copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the countdown the same way the info dialog does.
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });




        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. When it is false, a banner ad is
        // requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        }

        else {
            setUpBottomBanner();
        }



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "45";
        // The value is parsed from a fixed string, so duration is always 45 and the first timer
        // runs for 45000 ms.
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // This single instance speaks every cue on this screen.
        ttsManager.init(this);

        // Ticks every 100 ms. Example with duration 45: at 44950 ms left, the text shows 44
        // through integer division and progress is 44950 / 450 = 99. At 22500 ms progress is 50,
        // so it runs from 100 down toward 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // A pause or cancel only sets a flag. The timer stops itself on its next tick,
                // within 100 ms, and timeRemaining keeps the last value so the resume button can
                // restart from it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            // Unless paused or cancelled, the countdown ends here. After the optional whistle and
            // spoken exercise name, it opens M8 with no animation. finishAffinity then closes this
            // activity and the ones below it in the task, so going back does not return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                progressBar.setProgress(0);

                Intent myIntent = new Intent(P8.this, M8.class);
                P8.this.startActivity(myIntent);
                P8.this.overridePendingTransition(0, 0);
                finishAffinity();

            }
        };
        countDownTimer.start();

        // Shows the exit dialog and pauses. Dismissing the dialog keeps the pause.
        ImageView imageView5 = findViewById(R.id.buttonClose);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageView6 = findViewById(R.id.buttonShare);
        // Pauses, then offers the store link as plain text through the system chooser.
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageView2 = findViewById(R.id.continuar);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The spoken cue comes first, so a resume started from onStart is announced as
                // well.
                if(sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks update the screen. If either flag
                // were left set, the new timer would cancel itself on its first tick.
                isCanceled = false;

                // Resuming cancels the earlier timer and builds a fresh one from the saved
                // timeRemaining. Progress is still scaled by the full duration, so the bar
                // continues from where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Like the first timer's finish, this path plays the whistle and announces the
                    // exercise under "pito" and "voz".
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(P8.this, M8.class);
                        P8.this.startActivity(myIntent);
                        P8.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        ImageView imageView1 = findViewById(R.id.pausa);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView imageView3 = findViewById(R.id.left);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }

                Intent myIntent = new Intent(P8.this, M7.class);
                P8.this.startActivity(myIntent);
                P8.this.overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished, not the whole affinity.
                P8.this.finish();
            }
        });

        ImageView imageView4 = findViewById(R.id.right);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                Intent myIntent = new Intent(P8.this, M8.class);
                P8.this.startActivity(myIntent);
                P8.this.overridePendingTransition(0, 0);
                P8.this.finish();
            }
        });

        // Loaded once here, and reloaded after every close through the listener, so a fresh ad can
        // be ready the next time the exit dialog's leave button shows one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creating an instance builds and shows the dialog at once, and the object is not kept. The X
     * and continue buttons only dismiss it, leaving the countdown paused.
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

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){


                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){


                            }
                        }

                    }

                    else {
                        mInterstitialAd.show();
                    }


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
     * Called from onCreate only when the monthly flag is false. The listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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

}
