/*
 * Runs one timed step of a workout routine: it plays an exercise GIF from the app assets and
 * counts down 25 seconds on a text view and a rotated progress bar, then opens the next step, M2.
 * The pause, info, share, close and back actions only set isPaused; each running timer reads that
 * flag on its next tick and cancels itself. The continue button cancels any old timer and starts a
 * new one from the shared timeRemaining. onStop and onStart use resumeOnStart to suspend a running
 * countdown and resume it later. Subscription flags in a private preference file decide whether
 * banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.Clase6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.DialogInfoClases6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * At most one countdown is kept in countDownTimer. Both of its possible instances and every click
 * handler share isPaused, isCanceled and timeRemaining, so the order in which handlers change
 * those flags decides whether a countdown keeps running.
 */
public class P2 extends AppCompatActivity {

    private TextView textView;
    /**
     * ejer8 to ejer15 are looked up only to be set to GONE in onCreate, so this screen never shows
     * those eight slots of the shared layout.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when the left arrow goes back. ejercicioName is the screen title
     * and is spoken when the countdown ends or the right arrow is used.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioName;

    /**
     * The countdown length in seconds. It is also the divisor that turns the remaining
     * milliseconds into a 0–100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * This named file holds only the subscription booleans keyed by product id. The sound and
     * voice switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the current timer cancel itself on its next tick. isCanceled also marks that
     * the step is being left, so onStop will not arrange an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * The last value reported by a tick. The continue handler starts its new timer from this
     * value, so progress survives a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a countdown that was running, and cleared by onStart
     * when it resumes that countdown.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private InterstitialAd mInterstitialAd;

    //anuncios
    private AdView mBottomBanner;

    /**
     * Ad requests mark the device with this id as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed here, so a rotation never recreates the activity and never restarts
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown within one tick. Only
                // the continue button starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno21(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        TextView tituloTextView=findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        gifImageView=findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view. If opening the
        // asset fails, nothing animates, but the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // ejer2 is tinted red with SRC_IN, so the drawable's alpha is kept and its colours are
        // replaced.
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // These final locals hold the current values for the detail screen's click listener.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener(){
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

        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides the banner's fate: when it is true, the banner is hidden
        // whatever the inner checks find. When it is false, ads load, even if a yearly or biyearly
        // flag is stored.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { //Si no esta suscrito muestra la publicidad
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The pito and voz switches default to true, so the whistle and speech are on until a
        // stored false turns them off.
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);

        // 25 seconds; Integer.parseInt turns the string into 25.
        String segundos = "25";
        duration = Integer.parseInt(segundos);
        progressBar = findViewById(R.id.progressBar);
        //girar progressBar
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The text-to-speech manager is set up before the timer starts, so the finish handler can
        // speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Each tick checks the flags and cancels itself, so a pause takes effect within one 100 ms
        // tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millis) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 24,900 ms remaining shows as 24.
                    textView.setText(String.valueOf(millis / 1000));
                    // duration*10 is one percent of the duration in milliseconds. With 12,500 ms
                    // left of 25 s, the progress is 12500 / 250 = 50.
                    int progres = (int) (millis / (duration * 10));
                    progressBar.setProgress(progres);
                    timeRemaining = millis;
                }
            }
            @Override
            public void onFinish() {
                // On a natural finish, the whistle and the announcement of the next exercise are
                // queued before this screen is replaced.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = ejercicioName;
                    ttsManager.initQueue(sonido);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones beneath it in the task that
                // share its affinity, so the back button cannot return to earlier steps. A
                // transition of 0,0 suppresses the switch animation.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The close dialog opens while the countdown halts at its next tick. Dismissing
                // the dialog does not resume the countdown.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the sharing
                // app. The countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Resuming cancels the earlier timer and starts a fresh one from timeRemaining.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are cleared before the old timer is cancelled. Without that cancel, a
                // timer still ticking would run beside the new one, both would update the views,
                // and both would open M2.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer's total is timeRemaining, but progress still divides by the full
                // duration, so the bar resumes at the same level. For example, 10,000 ms left
                // gives 10000 / 250 = 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millis) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millis / 1000));
                            int progres = (int) (millis / (duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millis;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // When the resumed countdown finishes, it follows the voz and pito settings
                        // like the first timer.
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sonido = ejercicioName;
                            ttsManager.initQueue(sonido);
                        }

                        // This finish path matches the first timer's: it resets the bar, opens M2
                        // without animation and clears the task's earlier activities.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing keeps timeRemaining at the value from the last tick before this click,
                // which is what the continue handler restarts from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the countdown and stops onStop from arranging a resume
                // while this screen is being left. The previous exercise's name is announced
                // before M1 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = ejercicio0Name;
                    ttsManager.initQueue(sonido);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() closes only this activity, unlike the timer's finish, which uses
                // finishAffinity.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The right arrow skips the rest of the countdown. It announces and opens the same
                // M2 step that the timer's finish would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = ejercicioName;
                    ttsManager.initQueue(sonido);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Anuncio siguiente Interstitial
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
        // When onStop interrupted a running countdown, clicking the continue button in code reuses
        // its handler. That handler clears the flags, speaks the resume phrase if voice is on, and
        // restarts from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop acts only while the countdown is really running. A countdown the user paused
        // stays paused after returning, because resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same close dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each new instance builds and shows the dialog at once. Only the exit button changes screens;
     * the other two just dismiss the dialog and leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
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
                    // The exit button clears this task's activities back to the routine's overview
                    // screen, Clase6Nivel3Entreno21, and shows an interstitial unless the monthly
                    // flag is set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno21.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else { //Si no esta suscrito muestra la publicidad
                        mInterstitialAd.show();
                    }
                    // isCanceled prevents onStop, which runs as this screen goes away, from
                    // setting resumeOnStart.
                    isCanceled = true;
                }
            });

            // Continuing here only closes the dialog. The countdown stays paused until the
            // screen's continue button is tapped.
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
     * Each interstitial request is built fresh and tagged with the test device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate when the monthly flag is false. The listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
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
        // mBottomBanner is assigned in onCreate even when it is hidden, so these lifecycle calls
        // reach the banner in either case.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
