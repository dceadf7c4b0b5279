/*
 * Runs one timed step of a workout sequence on a portrait screen. It shows an exercise title and a
 * looping GIF, counts down 50 seconds on a progress bar and in the timer text, then opens M13 with
 * a whistle and a spoken cue. Every button that interrupts or leaves the step sets the shared
 * flags isPaused and isCanceled. Each CountDownTimer checks those flags on every tick and cancels
 * itself, leaving timeRemaining for the continue button to build a new timer from. onStop and
 * onStart use resumeOnStart to suspend a running countdown and restart it later, and subscription
 * flags in a private preferences file decide whether the bottom banner ad is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Name spoken by the back-arrow button before it returns to M12.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name, not a resource id; it is opened through the asset manager and passed to
     * DetailActCls.
     */
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so one progress
     * unit equals duration*10 ms.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Set by the pause, info, share, close and back actions; while this or isCanceled is true, a
     * running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer that is still ticking stops instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; continue restarts from this value, so a resumed
     * count starts from the last shown tick rather than the exact moment of the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    public static final String PREF_FILE = "MyPrfDB";


    //Get Preference Object Reference - For Saved Subscribe Items
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; subscription flags live in PREF_FILE, separate from the
        // default preferences that hold the sound switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    //Get Preference Object Reference - For Edit Saved Subscribe Items
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get Subscribe Item Preference In Boolean Value
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, so a fresh install counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key,boolean bool) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and returns only after the value is stored.
        editor.putBoolean(key, bool).commit();
    }


    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //CARGAR DATOS ANTERIOR
        ejercicio0Name = getResources().getString(R.string.z27);

        //CARGAR DATOS ACTUAL
        ejercicioName = getResources().getString(R.string.z29);

        //CARGAR EJERCICIO SIGUIENTE
        ejercicioDesc = getResources().getString(R.string.Desc_z29);
        ejercicioGif = "z29.gif";
        ejercicioVideo = "YQVcMTwQ0Jw";

        // Titulo Ejercicio
        TextView titulo= (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Cargar GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view; an IOException skips
        // playback and the screen carries on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (
                IOException ex) {
        }

        //Icono Ejercicio

        ImageView ejercicioinfo = findViewById(R.id.ejer13);
        ejercicioinfo.setImageResource(R.drawable.ic_ejercicios);
        ejercicioinfo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen CLASE

        ImageView imagenclases= (ImageView)findViewById(R.id.image);
        imagenclases.setImageResource(R.drawable.clases_21);


        // Abrir información

        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout ejerciciosmoti = (LinearLayout) findViewById(R.id.info);
        ejerciciosmoti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops the GIF and flags a pause so the countdown cancels itself while details
                // are shown. Because isPaused is already true when onStop runs, coming back from
                // DetailActCls leaves the step paused until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P13.this, DetailActCls.class);
                i.putExtra("titulo",titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });


        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the info view closes and resumes only through
                // the continue button.
                isPaused = true;
                new DialogInfoClases21NoEquip(P13.this);
            }
        });




        //ANUNCIO
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check If Subscribed Or Not
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Hide Bottom Banner
            mBottomBanner.setVisibility(View.GONE);
            //Check If Subscribed Or Not
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Hide Bottom Banner
                mBottomBanner.setVisibility(View.GONE);
                //Check If Subscribed Or Not
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Hide Bottom Banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        //Not Subscribed Then Set Up Bottom Banner
        else {
            // Reached only when the monthly flag is false. The nested biyearly and yearly checks
            // above only repeat the GONE setting, so when monthlyId is true the banner is hidden
            // whatever the other flags hold.
            setUpBottomBanner();
        }


        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences hold the "pito" whistle and "voz" voice switches; both count as on
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties from the other side as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cast before multiplying so the product is computed as a long; 50 gives 50000 ms.
        final long mTime = (long)duration*1000;

        countDownTimer = new CountDownTimer(mTime,100) {
            //tick every 100ms
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so at 24900 ms remaining the text shows 24.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to a percentage: with duration 50 the divisor is 500, so
                    // 50000 ms gives 100, 25000 ms gives 50 and 400 ms gives 0.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // save remaining time
                } else {
                    // Cancelling from inside the tick is how a pause or exit takes effect; setting
                    // the flags alone leaves the timer object running until this point.
                    cancel(); // stop the timer if paused or canceled
                }
            }

            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    // Speaks the current exercise name as the step ends.
                    ttsManager.initQueue(next);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the others below it in the same task
                // affinity, unlike the arrow buttons, which call finish only.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog also pauses the countdown; the dialog's dismiss buttons do
                // not resume it.
                new DialogCerrarRutina (P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the step before handing the store link to a share chooser.
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //Botón continuar

        ImageView contin = findViewById(R.id.continuar);
        contin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart the countdown timer with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built from timeRemaining, which was stored at the last active tick of the timer
                // being replaced.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // save remaining time
                        } else {
                            cancel(); // stop the timer if paused or canceled
                        }
                    }

                    // Like the first timer, this finish checks both the "pito" and "voz"
                    // preferences.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            };
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only flags the pause; the running timer notices at its next tick and cancels
                // itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
            }
        });

        //BOTÓN ATTRAS
        final ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself at its next tick instead
                // of updating the views of a finishing screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String next=ejercicio0Name;
                    ttsManager.initQueue(next);
                }
                // Replaces this screen with M12 with no transition animation.
                Intent intent = new Intent(P13.this,M12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTÓN SIGUIENTE
        final ImageView buttonrigth = (ImageView) findViewById(R.id.right);
        buttonrigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M13 like the end of the countdown does, but without the whistle
                // and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String next=ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent intent = new Intent(P13.this,M13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart () {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining, which
            // also speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Only a countdown that is running gets suspended and marked for resuming; a step the user
        // already paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because the screen may be stopped before the next tick gets to
            // check the flags.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //BOTÓN ATRÁS: muestra el diálogo de cerrar rutina
    @Override
    public void onBackPressed() {
        // Back does not leave at once; it asks through the close dialog and pauses the step
        // meanwhile.
        new DialogCerrarRutina (P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Method : To Set Up Banner Ad.
     */
    private void setUpBottomBanner() {
        //Build an AdRequest with a test device registered.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        // Loads the request built above, which registers the same literal as DEVICE_ID as a test
        // device; only non-subscribers reach this method.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    //Must call the AdView's resume(), pause() and destroy() methods
    //to properly manage the Ads lifecycle.
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the ad calls; the banner is paused and resumed even when it is
        // hidden for subscribers.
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

    /**
     * Builds and shows a confirmation dialog inside its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes it like the close icon does, and the
            // step stays paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // stop the timer
                    isCanceled = true;
                    // finish current class and go to new class
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Cl21Act.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps the step paused; the countdown resumes only from the screen's continue
                    // button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
