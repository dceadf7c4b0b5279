/*
 * Runs one timed exercise step: it shows the exercise name and an animated GIF from the assets,
 * then counts down 50 seconds with a numeric label and a progress bar. When the countdown ends, it
 * plays a whistle and speaks the name, each if enabled in the default preferences, and replaces
 * the whole task with M6. The pause, play, skip, info, share, close and back controls all talk to
 * the countdown through the shared isPaused, isCanceled and timeRemaining fields. A paused timer
 * cancels itself on its next tick, and play rebuilds a timer from the saved remainder. A banner ad
 * and an exit interstitial run unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity{

    /**
     * Store that holds the subscription flags. It is separate from the default preferences that
     * hold the "pito" (whistle) and "voz" (voice) switches read by the timers and buttons.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the store with mode 0, which is private to this app, on every call instead of caching
     * it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, so an unknown subscription is treated as not
     * bought and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String pref) {
        return getPreferenceObject().getBoolean(pref, false);
    }

    /**
     * commit writes synchronously and returns only after the write. Nothing in this class calls
     * this method.
     */
    public void saveSubscribeItemValueToPref(String pref, boolean value) {
        getPreferenceEditObject().putBoolean(pref, value).commit();
    }

    /**
     * Interstitial shown when the user leaves through the exit dialog. Its listener loads the next
     * ad as soon as one is closed.
     */
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    /**
     * Name spoken when the user steps back to the previous screen, M5. ejercicioName is spoken
     * when moving forward.
     */
    String ejercicio0Name;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    /**
     * Every onTick checks both flags. If either is true, the running timer cancels itself on its
     * next tick, about 100 ms later. isCanceled also marks the screen as being left, so onStop
     * won't schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last live tick. The play button starts a fresh timer from this
     * value rather than resuming the old one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can press play for the
     * user when the screen returns.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused before the info dialog opens freezes the
                // countdown until play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // can't be opened, the view gets no bytes and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagecatTitulo = findViewById(R.id.image);
        imagecatTitulo.setImageResource(R.drawable.clases_05);

        // Final copies that the click listener below captures and passes to DetailActCls as the
        // "titulo", "desc", "gif" and "video" extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linLayPreView = findViewById(R.id.info);
        linLayPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P6.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Hides ejer11 to ejer15, which this layout would otherwise show, leaving fewer step
        // indicators on this screen.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Comprobar si ha comprado
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textViewPausa = findViewById(R.id.textPausa);
        String Pausa = getResources().getString(R.string.preparate);
        textViewPausa.setText(Pausa);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. onTick divides by duration * 10 to scale the remaining time
        // to the bar.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees draws its shrinking fill from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // countdown of "duration" seconds, ticking every 100 ms
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The label shows whole seconds by integer division, so 49 999 ms shows as 49.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (500) maps the remaining milliseconds onto 0 to
                    // 100. For example, 50 000 ms gives 100, 25 000 ms gives 50, and 499 ms gives
                    // 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works this way: the timer stops itself on the first tick after a
                    // flag is set, and timeRemaining keeps the value from the last live tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound cues default to on when the user never set the "pito" or "voz"
                // preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tituloPausa = ejercicioName;
                    ttsManager.initQueue(tituloPausa);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activities, so back from M6 won't return to
                // this step.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiterTxt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterTxt);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reads the remainder before cancelling any existing timer, so the new timer
                // continues from where the last live tick left off.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but with a shorter start. Its
                // progress still scales by the full duration, so resuming at 20 000 ms puts the
                // bar at 40, not 100.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tituloPausa = ejercicioName;
                            ttsManager.initQueue(tituloPausa);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P6.this, M6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing sets only isPaused and leaves isCanceled false. That keeps the play
                // button able to resume, and the running timer drops out on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tituloPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tituloPausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the countdown before leaving, so no later tick or
                // onFinish fires and jumps to M6 as well. finish() then removes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i2 = new Intent(P6.this, M5.class);
                startActivity(i2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping forward opens the same M6 that the finished countdown opens, but
                // finishes only this activity rather than the whole task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad each time one is closed keeps one ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // Loads the first interstitial while the exercise runs, so it can be ready by the time the
        // exit dialog shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the play button's listener, so it also speaks its resume
            // prompt and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A countdown that was paused
        // before the screen went away stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog at once. The caller pauses the countdown, and the
         * close and continue buttons only dismiss the dialog, so the user must press play to
         * resume.
         */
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the task, opens C5N2E2, and sets isCanceled so the timer's next tick
                    // cancels it and onFinish never runs.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E2.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        // Shown only when the monthly flag is false. The same flag that hides the
                        // banner decides this.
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

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses the countdown and asks through the same exit
        // dialog as the close button.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Attaches the test device to the request, then loads the banner. The listener callbacks are
     * empty, so load results change nothing on screen.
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
    public void onResume() {
        super.onResume();
        // The check skips the banner calls if the layout gives no banner view. The banner is
        // paused, resumed and destroyed in step with this activity's own lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * When pausing app, pause the banner ad.
     */

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * When destroying app, destroy the banner ad.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a new request with the same test device and starts loading into the single
     * interstitial held in mInterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
