/*
 * Runs one timed step of a workout sequence. It shows an exercise title and an animated GIF from
 * assets, then counts down 40 seconds on a text view and a progress bar. At zero it whistles and
 * speaks the exercise name, depending on settings, and moves on to M6. All click handlers, both
 * timer callbacks and the lifecycle methods share the isPaused, isCanceled, timeRemaining and
 * resumeOnStart fields: setting a flag stops the running timer, and continuar builds a new one
 * from timeRemaining. The arrows jump to M5 or M6. When the monthly subscription flag is not set,
 * a bottom banner is loaded, and leaving through the close dialog shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Only ejer11 to ejer15 are looked up in onCreate, and each is set to GONE there.
     */
    ImageView ejer8, ejer9, ejer11, ejer10, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the divisor scale for the progress bar: duration*10
     * turns milliseconds into a 0 to 100 value.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the active timer cancel itself on its next tick. isCanceled also marks the
     * step as left (arrows or exit), so onStop will not arrange an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. continuar starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. Subscription flags live in this separate MyPrfDB file, not in the
     * default preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation and timer are paused before the info dialog is built. The
                // countdown stops on its next tick and stays stopped until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno17 dialog = new DialogInfoClases6Nivel2Entreno17 (P6.this);
            }
        });

        // ejercicio0Name is spoken only when stepping back to M5. ejercicioName is the title, goes
        // to the detail screen and is spoken when moving forward to M6.
        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        // Passed unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "RpBphrBnkzM";

        ejer11 = this.findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = this.findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = this.findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = this.findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = this.findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream is = null;
        // The whole GIF is read into a byte array before being handed to the view. If the asset
        // cannot be opened or read, the exception is dropped and the screen continues without
        // animation.
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer6 = this.findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints colorRojo over the icon while keeping the icon's alpha shape.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These final locals capture the values as they are now for the info click listener.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The exercise is paused before DetailActCls opens. It does not resume on return
                // until continuar is pressed, because onStop saw isPaused already true.
                Intent i = new Intent(P6.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = this.findViewById(R.id.av_bottom_banner);

        // Only the monthly subscription decides whether the banner is loaded
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner view stays in the layout as GONE, so the resume, pause and destroy calls
            // further down still reach it.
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

        TextView textPausa = this.findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer runs for 40,000 ms with a tick every 100 ms.
        duration = Integer.parseInt("40");
        progressBar = this.findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the mirrored direction as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = this.findViewById(R.id.timer);

        // The field starts as null, so TTS is created and initialised once per activity instance.
        if (ttsManager == null) {
            ttsManager = new TTSManager();
            ttsManager.init(this);
        }

        countDownTimer = new CountDownTimer(duration * 1000, 100){
            public void onTick(long millisUntilFinished) {
                // Pausing works through these flags. The next tick after a flag is set stops this
                // timer. timeRemaining keeps the last value seen, and "continuar" starts a fresh
                // timer from it.
                if(!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Worked example: at 40,000 ms, 40000 / 400 = 100. At 25,000 ms the text shows
                    // "25" and progress is 25000 / 400 = 62 after integer division.
                    int progress = (int)((millisUntilFinished) / (duration*10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else{
                    this.cancel();
                }
            }

            public void onFinish() {

                // Both "pito" and "voz" default to true, so the whistle and voice play until the
                // user turns them off.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String name =  ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                P6.this.overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task, so back
                // from M6 does not return here. overridePendingTransition(0, 0) removes the
                // transition animation.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the back key, the close button pauses the exercise and asks whether to
                // leave. The timer stops on its next tick.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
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

                // Shares a fixed text/plain message through the system chooser. The exercise is
                // paused first and stays paused on return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The voice announces the resume before the new timer starts.
                if(sharedPref.getBoolean("voz", true)){
                    String name =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A new timer is started on every press. The old one is cancelled first, so only
                // the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Worked example: paused with timeRemaining 23,400, the new timer counts 23,400 ms
                // down, and the bar starts at 23400 / 400 = 58. duration is unchanged, so the
                // progress scale matches the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100){

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)((millisUntilFinished) / (duration*10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }else{
                            this.cancel();
                        }
                    }

                    // Same completion path as the first timer: whistle and voice by preference,
                    // empty bar, go to M6 and clear the task below.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name =  ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        P6.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer does not stop here directly. It cancels itself on its next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();

                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String name =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arranging a resume,
                // since this screen is being left.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String name =  ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                P6.this.overridePendingTransition(0, 0);
                // Unlike timer completion, finish() closes only this activity and leaves the
                // activities below it in place.
                finish();

            }
        });

        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but it announces this step's exercise and opens M6.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String name =  ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                P6.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        // Interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First interstitial load, so one can be ready by the time the exit button is pressed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the exercise stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar handler, so the voice cue, the flag reset and
            // the new timer from timeRemaining all happen the same way as a user press.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for resume. A step the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly, because no tick is needed to stop it here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen. It pauses the exercise and opens the confirmation
        // dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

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

    /**
     * Builds and shows the exit confirmation in its constructor, and callers do not keep the
     * instance. Dismissing it in any way leaves the exercise paused until continuar is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside touch, with the same
            // effect as buttonCerrar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog. The timer stays paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current task's stack is finished before Clase6Nivel2Entreno17 starts, so
                    // the workout screens are not kept behind it.
                    finishAffinity();
                    Intent mainIntent = new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class);
                    startActivity(mainIntent);

                    // As with the banner, only the monthly flag decides. The interstitial is shown
                    // when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the step as left, so the onStop that follows does not set
                    // resumeOnStart.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the dialog without resuming. The user continues with the continuar
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner ad view. It is guarded for null because
        // the field is assigned inside onCreate.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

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
}
