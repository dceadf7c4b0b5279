/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated gif read
 * from the app's assets and a 40-second countdown with a progress bar, then on finish plays a
 * whistle and speaks the exercise name (each only if its setting allows) and jumps to M8. The
 * fields isPaused, isCanceled and timeRemaining are shared by every click handler and both timers:
 * handlers set the flags, the running timer cancels itself on its next tick, and the continue
 * button builds a new timer from the remaining time. onStop and onStart pause and auto-resume a
 * running countdown. Banner and interstitial ads are shown depending on subscription flags stored
 * in a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Passed to every ad request as a test device, so ad loads on that device are treated as test
     * traffic.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Created and first loaded at the end of onCreate, reloaded after each close, and shown only
     * from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    //Anuncio desde abajo...
    private AdView mBottomBanner;

    //para compras de admb
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Opens the file named by PREF_FILE in mode 0, the private mode, where the subscription flags
     * live; the timer settings come from the default preferences instead.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Returns false for any key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String KEY)
    {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(KEY, false);
    }

    /**
     * commit() writes synchronously and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String KEY, boolean value)
    {
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }

    /**
     * Set by pause, info, share, close and back; each running timer checks it on every 100 ms tick
     * and cancels itself, so a pause takes effect up to one tick later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated on each tick that is not paused, so after a pause it holds the last shown value and
     * the resumed timer starts from there.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was actually running, so onStart resumes it, while a
     * countdown the user had paused stays paused.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when moving back to M7, ejercicioName when moving on to M8 or when
     * the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    /**
     * Wires every control, then starts the first countdown at once; the interstitial is requested
     * last.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicio0Name = getResources().getString(R.string.z30);
        ejercicioName = getResources().getString(R.string.z31);

        ejercicioDesc = getResources().getString(R.string.Desc_z31);

        ejercicioGif = "z31.gif";
        ejercicioVideo = "DXePV3AtvkU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //gifimage
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed and the screen works without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejerImage = (ImageView) findViewById(R.id.ejer8);

        //imagenes iconos menú inferior...
        ejerImage.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercises icon of the bottom menu red, marking it as the current section.
        ejerImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(
                R.drawable.clases_01
        );

        // Final locals so the anonymous info listener can capture them and pass them to
        // DetailActCls as extras.
        final  String title = ejercicioName;
        final  String description = ejercicioDesc;
        final  String gifName = ejercicioGif;
        final  String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown at its next tick; it stays stopped after returning from the
                // detail screen until continue is tapped.
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        //Anuncios desde abajo
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the nested biyearly and
        // yearly checks find; only when it is false is the banner loaded.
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
        //Fin de Anuncios desde abajo




        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences hold the "pito" (whistle) and "voz" (voice) settings read by the
        // timers and handlers.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so milliseconds below is 40000.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the other side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // One TTSManager serves all spoken cues; each initQueue call passes it the text to speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long milliseconds = duration * 1000;


        ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; pausing here works the same way as the other
                // buttons.
                DC1ActM4 dialog = new DC1ActM4(P8.this);

            }
        });

        // Ticks every 100 ms over the full duration; the continue handler later replaces this
        // instance with one built from timeRemaining.
        countDownTimer = new CountDownTimer(milliseconds, 100)
        {
            public void onTick(long millisUntilFinished) {
                // cancel() stops further ticks and also stops onFinish, so a paused or cancelled
                // step never advances by itself.
                if(isPaused || isCanceled)
                {
                    cancel();
                }
                else {
                    // Integer division truncates, so 39999 ms shows "39" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10, which is 400: 40000 ms gives 100, 20000 ms gives 50,
                    // near the end it reaches 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both settings default to true when never stored, so whistle and voice are on by
                // default.
                if(sharedPref.getBoolean("pito",true))
                    SoundPool.playWhistle(getApplicationContext());

                if(sharedPref.getBoolean("voz",true))
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                //launch next activity
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M8 does not return to earlier steps.
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself; the instance is not kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown like the other buttons; it resumes only through
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String Text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, Text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignoring taps while running keeps a second timer from starting next to the
                // active one.
                if(!isPaused)
                {
                    return;
                }

                if(sharedPref.getBoolean("voz",true))
                {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                 gifImageView.startAnimation();

                 isPaused = false;
                 isCanceled = false;

                // Cancelling the old instance first ensures only the new timer updates the bar and
                // can finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, the last ticked value, so about one tick of time may
                // be repeated after a resume.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled)
                        {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        //launch next activity
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });



        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Pause only stops the animation and flags the timer; the remaining time is kept
                // for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });



        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled as well as isPaused, so the timer still running in the background
                // stops without calling onFinish and launching M8.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() here, unlike onFinish, so earlier activities in the task stay.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each close a new interstitial is requested so one is ready the next time the exit
        // dialog is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    /**
     * Starts the gif on every start, then resumes the countdown by simulating a continue tap; that
     * tap needs isPaused, which onStop set to true.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is neither paused nor cancelled is marked for auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Back does not call super, so it never leaves directly; it pauses and asks through the exit
     * dialog.
     */
    @Override
    public void onBackPressed()
    {
        DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The listener callbacks are empty, so load results change nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
     * Forwards the activity's pause, resume and destroy to the banner; the null checks cover a
     * missing view.
     */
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
    ////////////////////////////////////BOTTOM AD CONFIGURATION ENDS
    private void requestNewInterstitial() {
        // Also marked with the test device, like the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Holds no state; creating one builds, wires and shows the exit confirmation dialog over the
     * given context.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back also dismisses it, leaving the countdown
            // paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar  = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir  = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The routine list is started before the activity is finished, so it becomes
                    // the visible screen.
                    startActivity(new Intent(getApplicationContext(), C1ActM4.class));

                    // As with the banner, only the monthly flag decides: when true nothing is
                    // shown, otherwise the interstitial is shown.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    // The dialog is closed and this activity is finished here. Setting
                    // isCanceled stops the running timer on its next tick, after the activity for
                    // the routine list has been started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; the countdown stays paused until the screen's own continue button is
            // tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();


                }
            });
            dialog.show();
        }
    }
}
