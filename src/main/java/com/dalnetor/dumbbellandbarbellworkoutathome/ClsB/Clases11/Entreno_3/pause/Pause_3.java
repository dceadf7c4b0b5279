/*
 * Runs a 60-second rest countdown before the next exercise and shows that exercise's title, a GIF
 * loaded from assets and, for users without the monthly flag, a banner ad. A timer drives a text
 * counter and a rotated progress bar. The isPaused and isCanceled flags are set by the pause,
 * info, share, close, back and skip controls, and a running timer cancels itself on its next tick
 * when it sees them, while timeRemaining keeps the last value it showed. The continue control
 * builds a fresh timer from timeRemaining, and onStop and onStart use resumeOnStart to pause and
 * resume when the screen is hidden and shown again. When a timer finishes, or a skip arrow is
 * tapped, the screen moves to another workout activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity  {


    /***Banner***/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Bound in onCreate and then either hidden or loaded with an ad; the lifecycle methods at the
     * end forward pause, resume and destroy to it.
     */
    private AdView mBottomBanner;

    /**
     * Names the file that holds the subscription flags; both helpers below open it with mode 0,
     * the private mode, so reads and writes share one store.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // Any key that was never written reads as false, so a user with no saved flag counts as
        // not subscribed and gets ads.
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    /**
     * Rest length in seconds, set to 60 in onCreate; it also sets the progress divisor, so
     * changing it changes both the starting milliseconds and the progress scale.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Any control that halts or leaves the countdown sets this; a running timer checks it on every
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through a skip arrow or the exit button; only the continue
     * control clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished that a tick accepted; after a pause this is the only record of
     * progress, and continue restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Spoken by the left arrow; the right arrow and the timers speak ejercicioName instead.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names are read from the same string resource, so the left arrow and the right arrow
        // announce the same title.
        ejercicio0Name = getResources().getString(R.string.barra_m1_3);
        ejercicioName = getResources().getString(R.string.barra_m1_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_3);
        ejercicioGif = "barra_m1_3.gif";
        ejercicioVideo = "KI05yvHOIBk";



        //nombre de los ejercicios
        final TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        //loaderGif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the exception is swallowed and no animation is
        // shown, but the countdown still runs.
        try {
            final InputStream gifInputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }


        //logo
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //image imagen preview
        ImageView image_ejercicio = findViewById(R.id.image);
        image_ejercicio.setImageResource(R.drawable.clases_b_09);

        //informacion
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening the detail screen. On return the countdown stays stopped, because
        // isPaused was already true when onStop ran, so resumeOnStart stayed false.
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Ads are requested only when the monthly flag is false; the biyearly and yearly checks
        // run only inside the monthly branch.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Just don't load Ads for a subscribed user
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{ // Invalid User, not subscribe
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This parses to 60, so millisInFuture below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it empties as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration*1000;

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The constructor builds the info dialog; pausing first keeps the countdown
                // stopped while it is open.
                new DialogInfoClase9Entreno1(Pause_3.this);
            }
        });



        // Ticks every 100 ms. While running, each tick shows whole seconds and sets progress to
        // millis / (duration * 10): 60000 / 600 = 100 at the start and 30000 / 600 = 50 halfway. A
        // tick that finds either flag set cancels the timer instead, so timeRemaining keeps the
        // previous tick's value.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 45999 ms left shows as 45.
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true, so the whistle and the spoken exercise title play
                // unless they have been turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_3.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String description = ejercicioName;
                    ttsManager.initQueue(description);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown in its constructor; the flag set just after takes
                // effect within about 100 ms.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text message through a chooser; the countdown stays paused
                // until continue is tapped.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // Both flags are cleared before the new timer is built, because its first tick would
        // otherwise see them set and cancel at once.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String descriptionxx = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descriptionxx);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;

                // Cancels the earlier timer so that two timers never tick together and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the remaining
                // time instead of the full duration.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_3.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String description = ejercicioName;
                            ttsManager.initQueue(description);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops itself on its next tick, within about 100
                // ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descriptionxx = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descriptionxx);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled, and not only isPaused, makes the timer cancel itself on its next
                // tick instead of carrying on after this screen has gone to MainActivity2.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String description = ejercicio0Name;
                    ttsManager.initQueue(description);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);


                // Uses plain finish, unlike the timer's finishAffinity, so the activities below
                // this one stay in the task.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Skips ahead to the same screen the timer opens when it finishes, but without the
                // whistle.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String description = ejercicioName;
                    ttsManager.initQueue(description);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

    }


    /**=================================ANIMATION GIF=================================**/

    @Override
    protected void onStart(){
        super.onStart();

        // Restarts the GIF on every start, including the first one right after onCreate; the
        // countdown resumes only through resumeOnStart.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so coming back from the background restarts the timer
            // from timeRemaining and, with voice on, speaks the continue message.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked to resume; one that a control already paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer right away rather than waiting for the next tick, so no tick
            // updates the views while the screen is hidden.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * Builds and shows an exit-confirmation dialog in its constructor; callers set isPaused
     * themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a back press or an outside tap dismiss the dialog, just like
            // the close and continue buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled makes any live timer cancel itself on its next tick
                    // instead of finishing and opening the next exercise after the user chose to
                    // leave.
                    isCanceled = true;

                    finish();

                    // Starting the activity after finish() still works, because finish() only
                    // schedules this activity to be destroyed.
                    startActivity(new Intent(Pause_3.this.getApplicationContext(), Clase11ActivityEntreno3.class));
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**=================================BACK PRESSED=================================**/
    @Override
    public void onBackPressed() {

        // Replaces the default back action: instead of leaving, this shows the exit dialog and
        // pauses the countdown.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_3.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**=================================BANNER ADS=================================**/
    private void setUpBottomBanner() {
        // addTestDevice marks requests from a device with the matching id as test requests.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so load and close
        // events cause no action.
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
        // The null check protects these callbacks from acting on a banner that was never bound.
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
