/*
 * Runs a 60-second rest countdown before one exercise of a workout sequence, showing the exercise
 * name, its animated GIF from assets and a shrinking progress bar, then opens the next exercise
 * screen when time runs out. Most pause controls (info, pause, share, close, back) only set
 * isPaused, and the running CountDownTimer sees the flag on its next tick and cancels itself. The
 * continue button builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart so
 * that a countdown interrupted by leaving the screen picks up again through the continue button.
 * Subscription flags in the MyPrfDB preference file decide whether the bottom ad banner is hidden
 * or loaded, while the whistle and voice cues read the default shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds one boolean per subscription product id,
     * separate from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so it must not be
     * zero.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the controls that stop the countdown; the timers check it on each tick rather than
     * being cancelled by those controls.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false; //Cancel button will be clicked or not

    String ejercicio0Name, ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds the latest timer; the continue button replaces it, and onStop cancels whichever one it
     * holds.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes that one,
     * while a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Passed to the ad request as a test-device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

                //Ejercicio anterior
                ejercicio0Name = getResources().getString(R.string.barra_m9_10);
                //Ejercicio actual
                ejercicioName = getResources().getString(R.string.barra_m9_10);
                ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_10);
                // Asset file name, opened below with getAssets().open, so it must exist in the
                // assets folder.
                ejercicioGif = "barra_m9_10.gif";
                // Passed to DetailActCls as the "video" extra and used nowhere else in this class.
                ejercicioVideo = "ochDgxyniyw";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory because GifImageView takes a byte array; an
        // IOException is swallowed, so onCreate carries on without the animation.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Imagen
        ImageView ejercicio = (ImageView)findViewById(R.id.ejer20);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Imagen
        ImageView imagenMain = (ImageView)findViewById(R.id.image);
        imagenMain.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName,
                des = ejercicioDesc,
                g = ejercicioGif,
                v = ejercicioVideo;

        LinearLayout layout = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses both the GIF and the countdown; on return onStart
        // restarts only the GIF, so the user must press continue to resume the timer.
        layout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

            gifImageView.stopAnimation();
            isPaused = true;
            Intent i = new Intent(Pause_20.this,DetailActCls.class);
            i.putExtra("titulo", titu);
            i.putExtra("desc", des);
            i.putExtra("gif", g);
            i.putExtra("video", v);

            startActivity(i);
        }
    });


        //AD Mob Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // A true value for any of the three subscription ids hides the banner; missing keys read
        // as false, so a user with no saved flag gets the ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }

        // if you are not a subscriber
        else {
            setUpBottomBanner();
        }

        // textView first points at the pause label to show the "get ready" text, then is repointed
        // to the timer label, which is the view every tick updates.
        textView = (TextView)findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is always 60 seconds: this string is parsed to an int, and sharedPref is not
        // consulted for it.
        String TimeDefault = "60";
        duration = Integer.parseInt(TimeDefault);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // The TTS engine is initialised once here and reused by every spoken cue below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s × 1000 = 60000 ms; the timer below ticks every 100 ms.
        int duracion = duration*1000;

        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog builds and shows itself in its constructor, so the returned object is
                // not kept.
                new DialogInfoClase9Entreno11(Pause_20.this);
            }
        });

        countDownTimer = new CountDownTimer(duracion,100) {

            public void onTick(long millisUntilFinished) {
                // The pause and exit controls set isPaused or isCanceled, and the timer cancels
                // itself on its next tick, at most 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0..100: with duration 60 the divisor is 600, so
                    // 60000 ms gives 100 and 30000 ms gives 50. The resumed timer uses the same
                    // formula, so the bar continues from where it stopped.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both cue settings default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String titulo =ejercicioName;
                    ttsManager.initQueue(titulo);
                }

                progressBar.setProgress(0);
                // MainActivity20 is the exercise whose name was just announced; finishAffinity
                // closes this screen and the activities below it that share its task affinity, so
                // back navigation does not return here.
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only pauses; the countdown resumes only if the user later presses continue,
                // since the dialog's own close and continue buttons just dismiss it.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // The chooser covers the screen, but onStop will not mark the countdown for resume because
        // isPaused is already true.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // This spoken "continue" cue also plays when onStart resumes the countdown,
                // because that path clicks this button.
                if (sharedPref.getBoolean("voz", true)) {
                    String continue_ = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continue_);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;
                long resumedDuration = timeRemaining;
                // The old timer is cancelled outright in case it has not yet ticked and noticed
                // isPaused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(resumedDuration,100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first countdown, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo =ejercicioName;
                            ttsManager.initQueue(titulo);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing leaves timeRemaining at its last ticked value, which the continue button resumes
        // from.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });
        //LEFT

        ImageView left = (ImageView) findViewById(R.id.left);
        // Setting isCanceled as well as isPaused stops the countdown for good and makes onStop
        // skip the resume setup. It then moves back to MainActivity19 with finish(), so only this
        // screen is closed.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //RIGHT
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity20 at once, the same screen the
        // countdown reaches when it ends.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    //Fin del Oncreate

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return, whatever isPaused says. The countdown is
        // resumed here only if onStop paused it.
        gifImageView.startAnimation();
        // The flag is cleared first; resuming reuses the continue button's handler, which rebuilds
        // the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is interrupted and marked for resume; one paused by a
        // control or cancelled by navigation is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the exit dialog and pauses like the close button.
     */
    public void onBackPressed(){

            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;

    }

    //DialogoExit
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside or the back key dismisses it, which, like its close and continue
            // buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set so onStop does not mark the countdown for resume before
                    // the screen leaves for Clase10ActivityEntreno22.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno22.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    //Saving Subscription Lists to preference.
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in the private MyPrfDB file, not in the default preferences.
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String product_id) {
        return getPreferenceObject().getBoolean(product_id, false);
    }
    public void saveSubscribeItemValueToPref(String product_id, boolean value){
        // commit writes synchronously, so the value is stored when the method returns.
        getPreferenceEditObject().putBoolean(product_id, value).commit();
    }



    /**
     * Called only for non-subscribers; the listener callbacks are empty, so load results have no
     * effect on this screen.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build() ;

        mBottomBanner.loadAd(adRequest) ;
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
        // mBottomBanner is assigned in onCreate for subscribers too, where it is only hidden, so
        // these lifecycle calls also reach a hidden banner.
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
        // Releases the banner when the activity is destroyed, including after finish or
        // finishAffinity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
