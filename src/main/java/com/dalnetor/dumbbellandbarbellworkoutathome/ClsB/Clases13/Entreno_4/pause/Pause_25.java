/*
 * Runs the timed rest screen that comes before exercise 25 of a giant-set workout. It shows the
 * next exercise's title and looping GIF, and counts down 70 seconds on a text label and a progress
 * bar. At zero it can whistle and speak the exercise name, then opens MainActivity25. Click
 * handlers and lifecycle callbacks set the shared flags isPaused and isCanceled, and each timer
 * tick checks them and cancels its own timer once either is set. A paused countdown is never
 * restarted: continuar builds a new timer from timeRemaining, which each tick stores. A banner ad
 * loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_25 extends AppCompatActivity
{

    /**
     * Opens PREF_FILE in private mode (0). Subscription flags live here, in a store separate from
     * the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a device with no stored purchase shows the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String item)
    {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value)
    {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (spoken cues) switches, both read
     * with true as the default.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond count stored by a running tick. continuar starts its new timer from this
     * value, so the count picks up where it stood when the pause took effect.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when the user steps back to MainActivity24, while ejercicioName is spoken for
     * this step and the next screen.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        TextView titulo = findViewById(R.id.titulo);
        ejercicio0Name = getResources().getString(R.string.man_m7_5);
        ejercicioName = getResources().getString(R.string.man_m7_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_16);
        // Asset file name read below and also passed to the detail screen along with the video id.
        ejercicioGif = "man_m7_16.gif";
        ejercicioVideo = "6CIwDijVLuQ";

        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view. If the asset cannot
        // be read, the view simply has no animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}



        // SRC_IN keeps the icon's shape and replaces its colours with red, marking this step in
        // the row of exercise icons.
        ImageView contDescansoEj = findViewById(R.id.ejer25);
                contDescansoEj.setImageResource(R.drawable.ic_ejercicios);
                contDescansoEj.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                        PorterDuff.Mode.SRC_IN);

        ImageView giantBanner = findViewById(R.id.image);
        giantBanner.setImageResource(R.drawable.clases_b_04);


        // These final copies are what the info listener below captures; at this point they hold
        // the same values as the fields.
        final String titulo1 =  ejercicioName;
        final String desc =   ejercicioDesc;
        final String gif =    ejercicioGif;
        final String video =  ejercicioVideo;


        LinearLayout btn_info = findViewById(R.id.info);
        btn_info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Setting isPaused stops the countdown at its next tick. Because the flag is
                // already set when onStop runs, resumeOnStart stays false, so on return the count
                // waits for continuar.
                Intent myIntent = new Intent(Pause_25.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo1);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_25.this.startActivity(myIntent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and then setUpBottomBanner is
        // never called, so no ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds. It sets the timer length and also scales the progress value in
        // every tick.
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 * 1000 = 70000 ms. The int product is widened to long only after it is computed,
        // which is well within int range here.
        long i = duration * 1000;

        final ImageView infoCuadro = findViewById(R.id.buttonInfoClases);
        infoCuadro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_25.this);

            }
        });


        // Ticks every 100 ms, so the label and the bar update ten times a second.
        countDownTimer = new CountDownTimer(i, 100)
        {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled)
                {
                    // Integer division shows whole seconds: 69950 ms displays "69".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 700, so 70000 ms gives 100, 35000 gives 50 and anything
                    // under 700 gives 0. The bar shows the remaining share of the full 70 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else
                {
                    // The timer's own cancel, so a pause takes hold within one 100 ms tick and
                    // timeRemaining keeps its last value.
                    cancel();
                }
            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Finishes this activity along with those below it in the task that share its
                // affinity, so going back from MainActivity25 does not return to this rest screen.
                finishAffinity();
            }
        }.start();



        final ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                    // The dialog does not resume the timer. The countdown stays stopped until
                    // continuar is pressed.
                    new Pause_25.DialogCerrarRutina(Pause_25.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
            }
        });

        ImageView contShare = findViewById(R.id.buttonShare);
        contShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Pausing first means that the chooser's onStop leaves the countdown stopped
                    // instead of marking it for resumption.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                    // Clears both flags before the new timer starts, because its first tick would
                    // cancel it if either were still set.
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String myString = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(myString);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Value from the last tick. For example, resuming at 42000 ms starts a
                    // 42-second timer that shows 42 and progress 60.
                    long remainingTime = timeRemaining;
                    // A fresh timer is built, and the earlier one is cancelled first so only one
                    // runs.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Uses the same tick and finish logic as the first timer. Since duration is
                    // unchanged, progress stays scaled to the full 70 seconds rather than to the
                    // shorter remaining time.
                    countDownTimer = new CountDownTimer(remainingTime, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled)
                            {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else
                            {
                                cancel();
                            }
                        }

                        public void onFinish() {

                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String text = ejercicioName;
                                    ttsManager.initQueue(text);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);

                            // Same task clearing as the first timer's onFinish.
                            finishAffinity();
                        }
                    }.start();

            }
        });

        // Only sets the flag; the running timer cancels itself at its next tick. This leaves
        // timeRemaining at the last value shown, ready for continuar.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myString);
                }
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                    // Both flags are set before the activity leaves, so pending ticks cancel the
                    // timer and onStop does not flag a resume.
                    Pause_25.this.isPaused = true;
                    Pause_25.this.isCanceled = true;
                    if (sharedPref.getBoolean("voz", true))
                    {
                        final String text = ejercicio0Name;
                        ttsManager.initQueue(text);
                    }
                    Intent intent = new Intent(Pause_25.this, MainActivity24.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                    // Skips the rest of the pause and opens the exercise right away, the same
                    // screen the timer would open at zero.
                    Pause_25.this.isPaused = true;
                    Pause_25.this.isCanceled = true;
                    if (sharedPref.getBoolean("voz", true))
                    {
                        final String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                    startActivity(intent);

                    overridePendingTransition(0, 0);
                    finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation when returning from another screen. A countdown the user paused
        // stays paused; one that onStop paused resumes through continue.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens only once for each onStop
        // that set it.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels directly instead of waiting for a tick, since ticks stop being useful once the
        // screen is hidden. timeRemaining holds the value the resume will use.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // The back key asks for confirmation instead of leaving, and freezes the countdown while
        // the dialog is open.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirmation dialog inside its constructor, so creating an instance is
     * the whole call and the instance holds no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);


            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close and continue buttons only dismiss the dialog. isPaused stays true, so the
            // countdown waits for continuar.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the countdown canceled before finishing means onStop will not flag
                    // it to resume.
                    isCanceled = true;
                    finish();
                   startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with this id as test requests; other
        // devices get normal requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // Forwards the activity lifecycle to the banner. The null check covers a layout that has
        // no banner view.
        if (mBottomBanner != null) mBottomBanner.resume(); }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Store name used by getPreferenceObject and getPreferenceEditObject for the subscription
     * flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}
