/*
 * Runs a ten-second get-ready countdown for one exercise, showing its animated GIF, name and a
 * circular progress ring, then moves on to M2 when time runs out. Pausing is cooperative: the
 * pause, info, detail, share and close actions set isPaused, and the running CountDownTimer
 * cancels itself on its next tick, while timeRemaining keeps the last value it saw. The continue
 * action builds a fresh timer from timeRemaining, and onStop and onStart reuse that action by
 * setting resumeOnStart and then clicking the button. The left and right arrows jump straight to
 * M1 or M2, and subscription flags read from a private preference file decide whether banner and
 * interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Passed to every ad request built in this class as a test device, so ads served to that
     * device are test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * Name of the preference file that holds the subscription flags; the whistle and voice
     * settings live in the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Polled by the timers' onTick rather than used to stop them directly, so a pause takes effect
     * on the next 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left through the arrows or the exit dialog, so onStop does
     * not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, and consumed once in onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;

    /**
     * Opens the subscription file in private mode (0) through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item that was never stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_NAME) {
        return getPreferenceObject().getBoolean(ITEM_NAME, false);
    }

    /**
     * commit writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String ITEM_NAME, boolean value) {
        getPreferenceEditObject().putBoolean(ITEM_NAME, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView mShowButton = findViewById(R.id.buttonInfoClases);
        mShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags a pause so the countdown halts on its next tick while
                // the info dialog is open; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno4(P2.this);

            }
        });

        // ejercicio0Name is spoken only when the left arrow leads to M1; ejercicioName is spoken
        // both when the countdown ends and when the right arrow leads to M2.
        ejercicio0Name = getResources().getString(R.string.z63);

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before the view can animate it; if the
        // asset can't be opened, the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }
        ImageView ejericiciosBtn = findViewById(R.id.ejer2);
        ejericiciosBtn.setImageResource(R.drawable.ic_ejercicios);
        ejericiciosBtn.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView staticImage = findViewById(R.id.image);
        staticImage.setImageResource(R.drawable.clases_06);

        // Final copies of the exercise fields that the detail listener below forwards as the
        // titulo, desc, gif and video extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Show detail stuff
        LinearLayout DetailButton = findViewById(R.id.info);
        DetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is stored as true the banner is hidden; otherwise an
        // ad is requested into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        TextView txtPreparate = findViewById(R.id.textPausa);
        txtPreparate.setText(R.string.preparate);

        // Temporizador circular
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds: 10, so the timer below runs 10000 ms with a tick every 100
        // ms.
        duration =  Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar half a turn, which changes where the ring starts and which way it fills.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);



        // The TTS engine is set up here, before any timer or button can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Because a pause cancels the timer from inside onTick, timeRemaining keeps the value from
        // the previous tick, which is at most about 100 ms stale.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 100 for ten seconds, so milliseconds left map onto 0 to 100:
                    // 7300 ms gives 73, while the text above shows 7300/1000 = 7.
                    int i = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the user has never changed the setting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Crea el nuevo Intent
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                // Zero animation ids suppress the transition, so the next exercise screen appears
                // in place.
                overridePendingTransition(0, 0);

                //Finish this activity and the ones below it in the task
                finishAffinity();
            }
        }.start();



        // Boton cerrar
        ImageView mExitButton = findViewById(R.id.buttonClose);
        mExitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the exit confirmation and pauses; dismissing the dialog leaves the
                // countdown paused until continue is pressed.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        ImageView mShareButton = findViewById(R.id.buttonShare);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before handing off to the system share chooser, so the countdown does not
                // run out while the user is away.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume when voice is on, then restarts the GIF and clears both
                // flags so the new timer's ticks are not cancelled at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Any existing timer is cancelled first, so two timers don't update the ring and
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Runs only for the remaining time while progress still divides by duration*10, so
                // the ring continues from where it stopped: resuming at 4200 ms shows 42.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this one checks the "voz" setting before speaking
                        // the name and "pito" before the whistle.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        // Crea el nuevo Intent
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        //Finish this activity and the ones below it in the task
                        finishAffinity();
                    }
                }.start();


            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses; unlike the arrows it leaves isCanceled false, so onStop will still
                // arrange a resume if the app goes to the background.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel itself on its next tick and
                // keeps onStop from arranging a resume, since this screen is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, whereas the automatic advance at the end of the
                // countdown clears the whole task stack with finishAffinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Same jump to M2 that the countdown makes on finishing, only immediate.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded in advance here, so it is ready if the user confirms leaving
        // through the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so a later exit can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first; the countdown itself resumes only
        // if onStop paused a running one.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which also speaks the resume cue when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; one already paused by the user
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit confirmation as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as a side effect of its constructor; callers discard
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView mExitDetailButton = dialog.findViewById(R.id.buttonCerrar);
            Button mSalirButton = dialog.findViewById(R.id.buttonSalir);
            Button mContinuarButton = dialog.findViewById(R.id.buttonContinuar);

            mExitDetailButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mSalirButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Clears this task's activities first, then opens the workout overview screen;
                    // the interstitial is shown afterwards only when the monthly subscription flag
                    // is false.
                    finishAffinity();

                    // Crea el nuevo Intent
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class);
                    startActivity(intent);

                    //AdMob
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Show interstitial ad
                        mInterstitialAd.show();
                    }

                    // Set at the end of the handler so that onStop, which runs as this screen
                    // closes, does not schedule a resume.
                    isCanceled = true;
                }
            });

            mContinuarButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request marked with the test device and starts loading; called once at creation and
     * again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads a banner request marked with the test device; the listener's callbacks take no action.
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
        // Forwards the activity's resume to the banner; onPause and onDestroy below forward pause
        // and destroy the same way.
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
