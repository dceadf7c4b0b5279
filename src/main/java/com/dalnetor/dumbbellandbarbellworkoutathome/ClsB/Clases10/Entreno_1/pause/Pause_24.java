/*
 * Runs a 60-second rest countdown between two workout screens. While it runs, the screen shows the
 * next exercise's title, a looping GIF and a reversed progress bar. At the end it moves on to
 * MainActivity24, with an optional whistle and the exercise name spoken aloud. Two flags drive the
 * countdown: each control that interrupts the rest sets isPaused or isCanceled, and the running
 * CountDownTimer cancels itself on its next 100 ms tick, leaving timeRemaining for the continue
 * view to build a fresh timer. onStop and onStart use resumeOnStart to suspend a running countdown
 * while the screen is hidden and resume it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" key, which gates the whistle, and the "voz"
     * key, which gates speech; both default to true when unset.
     */
    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags are kept in this separate file, not in the default preferences held by
     * sharedPref.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a user with no stored purchase state counts
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemType){
        return getPreferenceObject().getBoolean(subscribeItemType, false);
    }
    /**
     * commit() writes synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemType,boolean value){
        getPreferenceEditObject().putBoolean(subscribeItemType, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it is also the base of the divisor that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;
    /**
     * Set by each control that interrupts the rest; the running timer sees it on its next tick and
     * cancels itself, so the countdown stops up to 100 ms after the click.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left through the arrows or the exit dialog, so no later tick
     * updates the views.
     */
    private boolean isCanceled = false;
    private TTSManager ttsManager = null;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Last millisecond count shown, written only by a tick that was not interrupted; the continue
     * view starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop suspended a countdown that was running, so onStart resumes it; a rest
     * the user paused stays paused after coming back.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource; ejercicio0Name is the one spoken when
        // going back with the left arrow.
        ejercicio0Name = getResources().getString(R.string.man_m3_15);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";

        TextView tv = (TextView)findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and no animation shows, but the
        // rest still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        ImageView imageViewMuscleTraining = (ImageView)findViewById(R.id.ejer24);
        imageViewMuscleTraining.setImageResource(R.drawable.ic_ejercicios);

        int id = ContextCompat.getColor(getApplicationContext(),R.color.colorRojo);
        imageViewMuscleTraining.setColorFilter(id, PorterDuff.Mode.SRC_IN);

        ImageView ejer = (ImageView)findViewById(R.id.image);
        ejer.setImageResource(R.drawable.clases_b_15);

        // Final copies are needed because the anonymous listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_24.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three plans hides the banner; an ad request is made only when all three
        // flags are false.
        boolean isSubscribedForMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribedForMonthly) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean isSubscribedForBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribedForBiYearly) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean isSubscribedForYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if(isSubscribedForYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }


        // texto pausa
        TextView textPause = findViewById(R.id.textPausa);
        String preparate = getResources().getString(R.string.preparate);
        textPause.setText(preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so the rest lasts 60 seconds.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the shrinking progress drain from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms; the product is computed in int and then widened to long.
        long durationInMillis = duration * 1000;
        // btn Información de los clases
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_24.this);
            }
        });

        //Cronometro

        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // Called every 100 ms. If a flag is set, the timer cancels itself instead of updating;
            // otherwise the label and the bar are refreshed. Example: at 59999 ms the label shows
            // 59, since integer division truncates, and progress is 59999 / 600 = 99; at 30000 ms
            // progress is 50, so the bar runs from 100 down to 0.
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

            // Reached only if no tick cancelled the timer. It hands over to MainActivity24, and
            // finishAffinity() also finishes the activities beneath this one in the task, so back
            // does not return to the rest screen.
            public void onFinish() {
                /*
                tiempo descanso
                 */
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicioName = Pause_24.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog itself stops nothing; setting isPaused here halts the countdown while
                // the user decides.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing first keeps the rest from running out while the share chooser covers the
                // screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path: the cue is spoken, the flags are cleared, and a new timer takes
                // over from timeRemaining.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el cronómetro con el tiempo restante y actualización cada 100 ms
                if (countDownTimer != null) {
                    // The previous timer is cancelled before it is replaced, so two timers never
                    // tick against the same views.
                    countDownTimer.cancel();
                }
                // Starts from the last displayed timeRemaining, so up to one tick from before the
                // pause is counted again. Example: a pause at 42000 ms resumes with progress 42000
                // / 600 = 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        /*
                        Series delante
                         */
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_24.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imagePausa = (ImageView) findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only raises the flag; the old timer cancels itself on its next tick, and
                // the continue view later replaces it.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        /*Flechas*/
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both flags are set so that this timer cannot finish and launch MainActivity24
                // after the jump back to MainActivity23; finish() closes only this screen.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicio0Name = Pause_24.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Skips the rest early to the same screen onFinish opens, but without the whistle
                // and with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicioName = Pause_24.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on each start, even when the rest is paused.
        gifImageView.startAnimation();
        // Clicking the continue view programmatically reuses its whole path, including the spoken
        // resume cue when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; here the timer is cancelled directly rather than
        // waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave at once; like the close button, it opens the exit dialog and pauses
        // the rest.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so callers only create an instance.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it, just as the close and continue
            // buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused set; the rest resumes only through the continue view on
            // the main screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any later tick from touching the views before this screen
                    // gives way to Clase10ActivityEntreno1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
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

    private void setUpBottomBanner(){
        // The request marks DEVICE_ID as a test device before the ad is loaded.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){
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
        // The banner receives pause, resume and destroy so that it follows this activity's
        // lifecycle; the null check guards against a layout without the banner view.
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
