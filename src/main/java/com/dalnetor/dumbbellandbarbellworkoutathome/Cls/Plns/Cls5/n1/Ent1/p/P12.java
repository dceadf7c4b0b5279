/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF from
 * assets, then counts down 45 seconds with a progress bar, plays an optional whistle and speech
 * cue, and moves on to M12. The pause, continue, previous, next, close, share and info controls
 * share the isPaused and isCanceled flags, which the countdown's onTick reads, so setting either
 * flag stops the timer at its next tick while timeRemaining keeps the time left. Continuing builds
 * a new timer from timeRemaining, and onStop and onStart use resumeOnStart to pause and later
 * resume a countdown that was running when the screen left view. Three subscription flags in a
 * private preference file decide whether the bottom banner loads and whether an interstitial is
 * shown on leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    /**
     * Name of the private preference file that holds the subscription booleans read through
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId)
    {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so a missing subscription entry counts as
        // not subscribed.
        boolean val = pref.getBoolean(itemId, false);
        return val;
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean val)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, val);
        // commit writes synchronously and blocks the caller until the write finishes; its boolean
        // result is ignored.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mButtonInfoClases = findViewById(R.id.buttonInfoClases);

        mButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The info button pauses the GIF and sets isPaused, so the countdown cancels
                // itself on its next tick and stays stopped until the continue button rebuilds it.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel1Entreno1 dialogInfo = new DialogInfoClases5Nivel1Entreno1(P12.this);

            }
        });

        /**Info ejercicios*/
        ejercicio0Name = getResources().getString(R.string.z33);
        // ejercicio0Name, set above, is spoken by the back button; ejercicioName is the title here
        // and is spoken when the countdown finishes and when the next button is pressed.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name, used both to load the GIF below and as the gif extra for the detail
        // screen.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        /**Inflate Name ejercicio*/
        final TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        /**Inflate gif ejercicio*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // The whole GIF is read into a byte array and handed to the view; an IOException is
            // swallowed, which leaves the view empty while the rest of setup still runs.
            stream = getAssets().open(ejercicioGif);
            byte[] buffer = IOUtils.toByteArray(stream);
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        /**Inflate categoria del ejercicio*/
        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red colour, keeping its shape.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        /**Inflate imagen del ejercicio*/
        ImageView mImage = (ImageView) findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_05);
        /**Vincular al detalle del ejercicio*/
        final String ejercicio = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicio);
                intent.putExtra("desc", descripcion);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden; only when all
        // three are false does setUpBottomBanner run, so no banner ad is requested for a
        // subscriber.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);
        /**Obtener valores de las preferencias*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds, fixed at 45; it sets the timer length (45 × 1000 ms) and is also
        // the divisor of the progress scale.
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it shrinks from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        /**Initializar el TextToSpeech*/
        ttsManager = new TTSManager();
        // The speech manager is set up before the timer starts, so any cue the timer or the
        // buttons queue has a manager to go to.
        ttsManager.init(this);
        /**Initializar el CountDownTimer class */
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // Once a flag is set, the next tick cancels this timer without updating the view
                // or timeRemaining.
                if (!isPaused && !isCanceled){

                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    // Integer division against duration × 10. With 45 s the divisor is 450: 45000
                    // ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10 ));
                    progressBar.setProgress(progress);

                    // Only ticks from a running timer save the time left, so a resumed timer
                    // starts from the last value shown.
                    timeRemaining = millisUntilFinished;

                } else{
                    cancel();
                }
            }
            public void onFinish() {

                // Both the "pito" and "voz" preferences default to true, so the cues play unless
                // the user turned them off.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                final Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                // Passing 0,0 suppresses the switch animation, and finishAffinity then closes this
                // activity and those below it with the same affinity, so the next step starts
                // alone.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        /**Cerrar la rutina*/
        ImageView mButtonClose = findViewById(R.id.buttonClose);
        // The close button opens the exit dialog and pauses; the dialog itself never restarts the
        // timer.
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /**Vincular al Share*/
        ImageView mButtonShare = findViewById(R.id.buttonShare);
        // Share pauses the GIF and the countdown, then offers a plain-text message through a
        // chooser; the countdown stays paused after returning.
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView mContinuar = findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (sharedPref.getBoolean("voz",true)){
                    // The spoken resume prompt comes from the sn_weiter string resource.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The paused timer is cancelled, and resuming builds a new timer from the saved
                // remaining time with the same 100 ms tick and the same progress scale.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down from the saved timeRemaining.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){

                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            // The progress scale still uses the full duration, so the bar carries
                            // on from where it stopped instead of refilling. For example, 22500 ms
                            // left still shows 50.
                            int progress = (int) (millisUntilFinished / (duration * 10 ));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else{
                            cancel();
                        }
                    }
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView mPausa = findViewById(R.id.pausa);
        // Pause only sets the flag; the running timer cancels itself on its next tick, and
        // timeRemaining keeps the last ticked value for continue.
        mPausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        /**Ejercicio anterior*/
        ImageView mButtonLeft = (ImageView) findViewById(R.id.left);
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the timer, and isCanceled also stops onStop from arming
                // an automatic resume while this screen closes.
                isPaused = true;
                isCanceled= true;

                if (sharedPref.getBoolean("voz",true)){
                // The back button announces the previous exercise's name.
                String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                /**move to previous page*/
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike finishAffinity on natural completion.
                finish();
            }
        });
        /**Ejercicio proximo*/
        ImageView mButtonRight = (ImageView) findViewById(R.id.right);
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled= true;

                if (sharedPref.getBoolean("voz",true)){
                    // The next button speaks the current exercise name, the same cue as a natural
                    // finish.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                /**move to next page*/
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**Anuncio intermedio*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // A first load starts at creation, so an ad may be ready by the time the user leaves the
        // routine.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the activity becomes visible, including the first launch and
        // after a user pause.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it follows the same path,
            // including the spoken prompt and a new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running arms resumeOnStart; a countdown the user had paused or
        // cancelled stays that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog at once; callers do not keep the instance.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or a tap outside dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView mClose = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit clears this task's activities of the same affinity, starts C5N1E1, and
                    // shows the interstitial only when none of the three subscription flags is
                    // set.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N1E1.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else{
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        }else{
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }else{
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // isCanceled makes any leftover tick cancel its timer and stops onStop from
                    // arming a resume.
                    isCanceled = true;


                }
            });
            mContinuar.setOnClickListener(new View.OnClickListener() {
                // Continue in the dialog only dismisses it; the countdown stays paused until the
                // main continue button is pressed.
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    @Override
    public void onBackPressed()
    {
        // Back opens the exit dialog instead of the default finish, pausing the GIF and the
        // countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P12.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Read on every tick; any control that should stop the countdown sets it to true, and only
     * continue sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set to true by leaving through back, next or exit; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left from the last running tick; continue builds its timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when a countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private void setUpBottomBanner() {

        String myDeviceId = "YOUR_TEST_DEVICE_ID";
        // A new request is built for the banner; its listener callbacks are empty, so load and
        // close events take no action here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(myDeviceId).build();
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
            // The lifecycle is forwarded to the banner so it pauses, resumes and releases along
            // with the activity; the null checks cover a banner that was not found.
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

    private void requestNewInterstitial() {

        String myDeviceId = "YOUR_TEST_DEVICE_ID";
        // Each call builds a fresh request; it runs once at creation and again after every
        // interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(myDeviceId).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
