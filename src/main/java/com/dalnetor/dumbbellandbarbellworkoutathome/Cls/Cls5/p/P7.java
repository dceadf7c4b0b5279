/*
 * Runs one timed exercise step of a class-5 routine: it shows the exercise name and a GIF from
 * assets, and runs a 25-second countdown with a reversed progress bar. When the countdown ends it
 * can whistle and speak the name, then opens M7 and closes the task's activities. The countdown
 * state is held in isPaused, isCanceled and timeRemaining. Every tick checks the two flags, and
 * the pause, info, share and close actions set isPaused; the continuar button then rebuilds the
 * timer from timeRemaining. onStop and onStart use resumeOnStart to pause a running timer while
 * the screen is hidden and restart it on return, and a banner ad is shown unless a subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.DialogInfoClases5NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Named preference file that holds only the subscription flags; the "pito" and "voz" settings
     * are read from the default shared preferences instead.
     */
    public static final String PREF_FILE= "MyPrfDB";
    String  ejercicio0Name, ejercicioName, ejercicioDesc,
            ejercicioGif, ejercicioVideo ;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,
            ejer13,ejer14,ejer15;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it also sets the progress divisor used by both timers.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * While true, any tick that arrives stops its timer instead of updating the screen; continuar
     * sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the step, so pending ticks stop their timer and onStop does not arm
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; continuar starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart when that
     * countdown is restarted.
     */
    private boolean resumeOnStart = false;


    // Device ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a user with no stored flags is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit() writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //region PASAR DATOS
        ejercicio0Name = getResources().getString(R.string.z79);

        ejercicioName = getResources().getString(R.string.z83);

        ejercicioDesc = getResources().getString(R.string.Desc_z83);

        ejercicioGif = "z83.gif";

        ejercicioVideo = "gRpViqO-H6M";

        // Only ejer9 to ejer15 are hidden here; ejer7 is tinted below and ejer8 is left as the
        // layout defines it.
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        //endregion PASAR DATOS

        //region RED
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //endregion RED

        //region GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // The whole asset is read into a byte array because GifImageView is fed raw bytes and
            // not a stream.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the asset the exercise is shown without animation
        }
        //endregion GIF

        //region EJERCICIOS
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer7);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer7 icon red with SRC_IN, so only the icon's own shape takes the color.
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicios.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);
        //endregion EJERCICIOS

        //region IMAGE
        ImageView ab = (ImageView) findViewById(R.id.image);
        ab.setImageResource(R.drawable.clases_05);
        //endregion IMAGE

        //region INFO
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoButton = findViewById(R.id.info);

        //region CEO
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused here also means onStop will not set resumeOnStart, so coming
                // back from the detail screen leaves the timer paused until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //endregion CEO

        //endregion INFO

        //region BOTTOM BANNER
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; the ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE); // Don't show banner if user is subscribed
        } else {
            setUpBottomBanner();         // Show banner in screen.
        }
        //endregion BOTTOM BANNER

        //region TEXTPAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //endregion TEXTPAUSA


        //region CRONOMETRO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 25-second exercise length.
        duration = Integer.parseInt("25");

        progressBar = findViewById(R.id.progressBar);

        // The bar is rotated 180 degrees so that it drains from the opposite end as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 * 1000 = 25000 ms; the multiplication is done in int and then widened to long.
        final long initialDuration = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown; nothing here resumes it, so the
                // user must press continuar afterwards.
                new DialogInfoClases5NoEquip(P7.this);
            }
        });

        // Ticks every 100 ms, so the label and bar update about ten times a second.
        countDownTimer = new CountDownTimer(initialDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so a tick at 24950 ms shows "24".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 25 * 10 = 250, so 25000 / 250 = 100 at the start and 12500 / 250 = 50
                    // halfway; the bar therefore moves from 100 to 0 in whole-percent steps.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // timeRemaining is updated only on running ticks, so a pause keeps the value
                    // from the last tick before it.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled timer stops itself on its next tick; resuming always
                    // builds a new timer rather than restarting this one.
                    cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true when they have never been saved, so the whistle
                // and the voice are on by default.
                if (sharedPref.getBoolean("pito", true)) {
                   SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise1 = ejercicioName;
                    ttsManager.initQueue(exercise1);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);

                // finishAffinity closes this activity and those below it in the same task, so
                // going back from M7 does not return into the routine.
                finishAffinity();
            }
        }.start();

//endregion CRONOMETRO

        //region CANCELAR RUTINA
        ImageView cancelarRutina2 = (ImageView) findViewById(R.id.buttonClose);
        cancelarRutina2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building DialogCerrarRutina shows the dialog straight away; the countdown is
                // paused while it is open.
                P7.DialogCerrarRutina dialog = new P7.DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
       //endregion CANCELAR RUTINA

        //region BUTTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed text through the system chooser; the countdown stays paused after
                // sharing until continuar is pressed.
                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //endregion BUTTON SHARE

       //region TERMINAR
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase before restarting, when the "voz" setting is on or
                // unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String fortsetzen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fortsetzen);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming always cancels the old timer and starts a new one from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for timeRemaining, but progress is still divided by the
                // full duration, so the bar continues where it stopped. For example, 10000 ms left
                // gives 10000 / 250 = 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate progress as a percentage of the initial duration
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the time remaining
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer, this end path follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                           SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exercise1 = ejercicioName;
                            ttsManager.initQueue(exercise1);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });
       //endregion TERMINAR

        //region PAUSA
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
       //endregion PAUSA

//region ANTERIOR
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the running timer on its next tick, so it cannot reach
                // onFinish and open M7 after this screen has moved to M6.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Only this activity is finished, unlike the end of the countdown, which closes
                // the task's activities with finishAffinity.
                finish();

            }
        });
        //endregion ANTERIOR

//region SIGUIENTE
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping forward speaks the same name that the end of the countdown speaks,
                    // and goes to the same M7 screen.
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }
        });
        //endregion SIGUIENTE


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar handler, so the timer restarts from timeRemaining
            // and the resume phrase is spoken when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; a pause
        // the user made earlier stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate, so it is non-null by the time onStop runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows the confirm-exit dialog; the object keeps no state once the
     * dialog is on screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap; like close
            // and continuar, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer's ticks and keeps onStop from arming
                    // resumeOnStart while the activity finishes.
                    isCanceled = true;

                    finish();
                    // finish only marks this activity to close; Cl5Act is then started as the new
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Cl5Act.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never leaves directly: it pauses and asks
        // through the exit dialog.
        P7.DialogCerrarRutina dialog = new P7.DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds a request that lists DEVICE_ID as a test device, then loads the banner; both listener
     * callbacks are empty, so load results change nothing here.
     */
    private void setUpBottomBanner() {
        // Initialise AdRequest
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load Banner
        mBottomBanner.loadAd(adRequest);

        // Listener for banner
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
        // Resume ads
        if (mBottomBanner != null) {
            // The null checks in the banner lifecycle methods guard against mBottomBanner never
            // having been assigned.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // If this method gets called, pause the ads.
        if (mBottomBanner != null) {
            // Pauses the banner together with the activity; the countdown itself is paused in
            // onStop, not here.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // If this method gets called, destroy the ads to clear up resources.
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources after the activity has been destroyed.
            mBottomBanner.destroy();
        }
    }

}
