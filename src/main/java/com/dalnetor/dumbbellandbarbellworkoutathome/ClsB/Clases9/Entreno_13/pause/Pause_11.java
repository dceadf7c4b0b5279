/*
 * Shows a 60-second rest countdown between workout screens, with the exercise title, a GIF from
 * the assets, info, share, close, pause and continue controls, and an optional banner ad. onCreate
 * builds the views and starts a timer whose ticks update the seconds label, the progress bar and
 * timeRemaining. When it runs out it plays a whistle, speaks the exercise name and opens
 * MainActivity11. Handlers pause by setting isPaused or isCanceled, which the next tick obeys,
 * while continue rebuilds a timer from timeRemaining. onStop and onStart use resumeOnStart to
 * suspend and restart a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Countdown length in seconds and also the base of the progress divisor, so a timer started
     * from duration * 1000 always begins at progress 100, whatever the duration.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Default shared preferences holding the "pito" flag, which gates the whistle, and the "voz"
     * flag, which gates text-to-speech; both read as true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is spoken by the previous button and ejercicioName by next and on finish;
     * here both come from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * The running timer reads isPaused and isCanceled on every tick and cancels itself if either
     * is true; every handler except onStop and continue stops it only by setting these flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick that ran; continue restarts from this value, so a
     * resumed countdown lags the true remainder by about one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;


    /**
     * Subscription flags live in the private PREF_FILE store, separate from the default
     * preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored monthly flag gets the banner loaded
     * in onCreate.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// Sets my activity in portrait mode
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_8);

        ejercicioName = getResources().getString(R.string.man_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_8);
        ejercicioGif = "man_m3_8.gif";
        ejercicioVideo = "P3wb6cCzHBI";

        TextView tTitulo = findViewById(R.id.titulo);
        tTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array for GifImageView; if the asset can't be
        // opened the exception is swallowed and the view shows no animation.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException exc)
        {
        }

        ImageView iconoEjer = findViewById(R.id.ejer11);
        iconoEjer.setImageResource(R.drawable.ic_ejercicios);
        iconoEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView iFondo = findViewById(R.id.image);
        int nombreRecurso = R.drawable.clases_b_09;
        iFondo.setImageResource(nombreRecurso);

        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout l_info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF name and video id as extras.
        // Only isPaused is set, so the countdown stops on its next tick and stays stopped after
        // returning until continue is tapped, because onStop does not set resumeOnStart for a
        // paused timer.
        l_info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ----------------- AdMob --------------------------
        // Banner AdMob --------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true and loaded otherwise; the nested
        // biyearly and yearly checks only repeat the GONE call, so those flags alone do not hide
        // it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            // already subscribed to monthly item
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                // already subscribed to biyearly item
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // Banner AdMob --------------------------------------------------
        // ----------------- AdMob --------------------------

        TextView TextPausa = findViewById(R.id.textPausa);
        TextPausa.setText(R.string.preparate);

        // Below code is for launching timer page after specified amount of time i.e. duration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); // init shared preference - that's the source for its value
        // The length is fixed at "60", parsed to 60 seconds; sharedPref is not read for it.
        String time = "60";
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties in the opposite on-screen direction from an
        // unrotated one.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int before widening to long, which fits for durations
        // up to about 2,147,483 seconds.
        final long miliSecond = duration * 1000;

        ImageView iv = (ImageView) findViewById(R.id.buttonInfoClases);
        // Shows the class info dialog and pauses the countdown the same way the info row does.
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno13(Pause_11.this);
            }
        });

        // Ticks every 100 ms. This timer and the one built by continue have identical onTick and
        // onFinish bodies, so a change to one must be copied to the other.
        countDownTimer = new CountDownTimer(miliSecond, 100) {

            @Override
            public void onTick(long millisUntilFinished) { // this is countdown progressbar

                // Cancelling from inside onTick is how a pause takes effect; timeRemaining keeps
                // the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60, at 45300 ms left the label shows 45300 / 1000 = 45 and
                    // progress is 45300 / 600 = 75, starting from 100 at the full 60000 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the timeRemaining value
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name each play unless their preference is
                // stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_11.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent (Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, whereas previous and next only finish this one.
                finishAffinity();
            }
        }.start();

        //Cerrar la rutina
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the close-routine dialog and pauses by flag; dismissing the dialog leaves the
        // countdown paused until continue.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView img_btn_share = (ImageView) findViewById(R.id.buttonShare);
        img_btn_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser after pausing the
                // countdown.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String bodytext = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, bodytext);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // onStart also triggers this handler through performClick, so the spoken resume prompt
        // plays then too when "voz" is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                long countdownDuration = timeRemaining;

                // The old timer is cancelled before it is replaced, so tapping continue while the
                // countdown is running restarts it from timeRemaining instead of adding a second
                // timer that updates the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownDuration, 100) //reanudar
                {

                    @Override
                    public void onTick(long millisUntilFinished) // this is countdown progressbar
                    {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the timeRemaining value
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_11.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag; the label and bar freeze at the last tick and timeRemaining
        // holds the point where continue resumes.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Button Previous
        ImageView ip = (ImageView) findViewById(R.id.left);
        // Previous sets both flags, so the old timer cancels on its next tick and onStop schedules
        // no resume, then speaks ejercicio0Name and opens MainActivity10.
        ip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent1 = new Intent (Pause_11.this, MainActivity10.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView iSiguiente = (ImageView) findViewById(R.id.right);
        // Next skips the rest of the countdown with the same flag handling as previous, but speaks
        // ejercicioName and opens MainActivity11, the screen onFinish would also open.
        iSiguiente.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent1 = new Intent (Pause_11.this, MainActivity11.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    } // End of onCreate method

    @Override
    protected void onStart()
    {
        super.onStart();
        // Also runs on the first start, when resumeOnStart is still false, so only a return after
        // onStop continues automatically.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a live countdown is suspended here; a timer already paused by a button stays paused
        // after the user returns, because resumeOnStart is not set.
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
        // Back never leaves the screen directly: super is not called, and the close-routine dialog
        // opens while the countdown pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance shows the dialog at once; no reference to it is kept.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just like the close icon and the continue button,
            // all of which leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume and makes the timer cancel
                    // on its next tick, so it won't open MainActivity11 after the user has left.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno13.class));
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

    // Banner AdMob --------------------------------------------------
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request; the listener is attached after
        // loadAd, and both of its callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // start loading ads here...
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so the ad view receives
        // resume, pause and destroy calls in both the subscribed and unsubscribed cases.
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
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // Banner AdMob --------------------------------------------------
}
