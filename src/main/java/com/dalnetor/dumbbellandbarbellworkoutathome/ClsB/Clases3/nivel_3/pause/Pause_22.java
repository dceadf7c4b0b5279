/*
 * Runs a 70-second rest countdown before the next exercise of a giant-set workout, showing the
 * upcoming exercise's name and looping GIF. It then hands control to the next workout screen with
 * an optional whistle and spoken name. A single CountDownTimer drives the screen, and every
 * control that pauses it only sets isPaused. The running timer notices that flag on its next 100
 * ms tick and cancels itself, keeping the last value in timeRemaining. The continue button and
 * onStart restart a fresh timer from timeRemaining. The left and right arrows set isCanceled and
 * jump to the previous or next workout activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds subscription flags; sound and voice settings
     * are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the countdown; the timer checks it on each tick and
     * stops itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen, so a still-running timer cancels itself rather than
     * finishing and launching the next workout.
     */
    private boolean isCanceled = false;

    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button and onStart resume from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a countdown the
     * system interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // Missing keys read as false, so a user with no saved flags counts as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag is stored before the method returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the exercise before this one, spoken only when the left arrow returns to it.
        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.man_m3_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_16);
        ejercicioGif = "man_m3_16.gif";
        ejercicioVideo = "Uh-FSTBcqJU";

        //nombre
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory because GifImageView takes raw bytes; on an
        // IOException the view simply stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer22 = findViewById(R.id.ejer22);
        ejer22.setImageResource(R.drawable.ic_ejercicios);
        ejer22.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //imagen
        ImageView image= findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        //detalles
        final String  titulo1   = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif   = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout det = findViewById(R.id.info);
        det.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and only a user with none of
        // them gets an ad request.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        //preparate
        TextView txtP = (TextView)findViewById(R.id.textPausa);
        txtP.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_22.this);
        // Rest length in seconds; the progress formula below divides by duration*10, so it must
        // stay non-zero.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar visually drain in the opposite direction as the
        // progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_22.this);
            }
        });

        countDownTimer = new CountDownTimer(durationInMillis, 100L) {
            // Runs every 100 ms; a pause is only noticed here, so the timer may run up to one tick
            // past the press before cancel() stops it.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 4500 ms remaining shows "4".
                    textView.setText("" + millisUntilFinished / 1000L);
                    // Scales remaining time to 0–100: with duration 70 the divisor is 700, so
                    // 70000 ms gives 100 and 35000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Runs only when the countdown reaches zero without being paused or canceled.
            public void onFinish() {
                // Whistle and voice both default to on when the user has never changed the
                // settings.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String contentTV = ejercicioName;
                    ttsManager.initQueue(contentTV);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so the next
                // workout screen is left alone in the back stack.
                finishAffinity();
            }

        }.start();

        //cerrar rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the continue icon is tapped.
                new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        //compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other interruptions, so the rest does not
                // run out while the chooser is open.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });


        //continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume before the timer restarts, when voice is enabled.
                if (sharedPref.getBoolean("voz", true)){
                    String contentT = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contentT);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // Cancels the old timer first so two timers never tick at once and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer counts down only the time left; progress still divides by the full
                // duration, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(remainingTime, 100L) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000L);
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finishing steps as the first timer, so an uninterrupted or resumed
                    // countdown both lead to the next workout.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String contentTV = ejercicioName;
                            ttsManager.initQueue(contentTV);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });

        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only stops the animation and sets the flag; the timer notices it and
                // stops on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String contentT = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(contentT);
                }
            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the old timer cancels itself instead of also launching the
                // next workout after this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String contentT = ejercicio0Name;
                    ttsManager.initQueue(contentT);
                }

                Intent i = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so earlier activities in the task are
                // kept.
                finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping the rest uses the same flags so the abandoned timer cannot fire
                // onFinish a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String contentTV = ejercicioName;
                    ttsManager.initQueue(contentTV);
                }

                Intent i = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }

        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which restarts the timer from timeRemaining
            // and announces the resume.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for automatic resume; a manual pause
        // survives the trip to the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, since ticks are not needed
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //dialog cerrar rutina
    private class DialogCerrarRutina{

        /**
         * Builds and shows the dialog from its constructor, so creating an instance is all a
         * caller needs to do.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the already-paused timer from being resumed or finishing
                    // before this activity is gone.
                    isCanceled = true;
                    finish();
                    // Returns to the level's class list instead of going back through the workout
                    // screens.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //opens dialog
            dialog.show();
        }
    }


    //back press hardware button
    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it pauses the countdown and asks through the
        // dialog.
        new DialogCerrarRutina(Pause_22.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //admob
    private void setUpBottomBanner() {
        // addTestDevice registers DEVICE_ID as a test device with the ads library for this
        // request.
        AdRequest bannerRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest2);
        // Both listener callbacks are empty, so loading or closing an ad has no effect on the
        // countdown.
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
        // The banner is null-checked because these lifecycle calls are forwarded to the AdView.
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
        // Destroying the AdView when the activity ends lets the ads library release the view's
        // resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
