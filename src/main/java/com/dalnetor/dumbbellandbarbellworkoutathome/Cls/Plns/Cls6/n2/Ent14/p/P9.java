/*
 * Runs one timed exercise screen: it shows the exercise title, loads its GIF from assets and
 * counts down 55 seconds, updating a text readout and a progress bar on each tick. isPaused and
 * isCanceled are shared by the timers, buttons and lifecycle callbacks: setting either makes the
 * running timer cancel itself on its next tick, and the continue button builds a fresh timer from
 * timeRemaining. When a countdown finishes, or the right arrow is tapped, M9 opens; the left arrow
 * opens M8. The banner ad is hidden or loaded from subscription flags kept in the MyPrfDB
 * preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.Clase6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.DialogInfoClases6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; the finish handlers and buttons pass it the text to
     * speak.
     */
    private TTSManager ttsManager = null;
    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches; both
     * default to true when never set.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds; also the divisor base for the progress value, so it must stay
     * non-zero.
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * Set by pause, info, share, close and back; a running timer cancels itself on its next tick
     * when it sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen via the arrows or the exit dialog, so no later tick or onStop
     * treats the countdown as live.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a non-cancelling tick, in milliseconds; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Of these, only ejer11 to ejer15 are looked up, and only to be hidden.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();}
    /**
     * Keys that were never stored read as false, i.e. not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {return getPreferenceObject().getBoolean(key, false);}
    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {getPreferenceEditObject().putBoolean(key, value).commit();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog freezes the GIF and pauses the countdown; it stays
                // paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                final DialogInfoClases6Nivel2Entreno14 dialogInfoClases6Nivel2Entreno14 = new DialogInfoClases6Nivel2Entreno14((P9.this));
            }


        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name, read below into a byte array for the GIF view.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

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

        TextView TituloEjercicio = findViewById(R.id.titulo);
        TituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory before animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView DetailClasesEnt = findViewById(R.id.ejer9);
        DetailClasesEnt.setImageResource(R.drawable.ic_ejercicios);
        DetailClasesEnt.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the click listener below can capture them for the detail screen extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout Llinfo = findViewById(R.id.info);
        Llinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The ad is hidden only when the monthly flag is true; the biyearly and yearly checks sit
        // inside that branch and just repeat the hiding, so without the monthly flag the banner is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Is subscribed
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Is subscribed
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Is subscribed
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Not Subscribed
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 55 seconds, giving a 55000 ms timer with a 100 ms tick interval.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks toward the opposite end as time runs down.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown, started as soon as the screen is created.
        countDownTimer = new CountDownTimer(duration * 1000L, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing works through this check rather than a direct cancel, so up to one tick
                // interval may pass before the timer stops; the cancelling tick leaves
                // timeRemaining unchanged.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 54999 ms shows "54".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0–100: with duration 55 the divisor is 550, so 55000
                    // ms gives 100 and 27500 ms gives 50.
                    int progress = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }


                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones beneath it in the task, so back
                // from M9 doesn't return into the finished countdown.
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the dialog helper builds and shows the exit dialog; the countdown
                // is paused while it is open.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }


        });

        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }


        });


        // Resumes after any pause; onStart also triggers it with performClick after the app
        // returns to the foreground.
        ImageView playImageView = findViewById(R.id.continuar);
        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Drops the old timer before replacing it, so two timers never update the same
                    // views.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but keeps the full-duration divisor for progress, so
                // the bar continues from where it stopped: a pause at 30000 ms resumes at progress
                // 54.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });


        ImageView pausaImageView = findViewById(R.id.pausa);
        pausaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });


        ImageView leftImageView = findViewById(R.id.left);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the current timer and keep onStop from arranging a resume once
                // this screen is finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise of the screen being navigated to, M8.
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightImageView = findViewById(R.id.right);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                // Unlike the timer finish, this uses finish(), so only this screen closes.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart(){
        super.onStart();
        // Also runs on the first start, after onCreate has already started the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's handler, so the voice prompt plays and a new
            // timer is built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one paused by the user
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
        // Back never closes the screen directly; it pauses and offers the exit dialog instead.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit dialog from its constructor; callers need only create an instance.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; isPaused stays true, so the
                    // countdown waits for the continue button.
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown as cancelled so the timer's next tick stops it and
                    // onStop won't schedule a resume.
                    isCanceled = true;

                    finish();
                    // Returns to the training overview screen after finishing this one.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));

                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Only called when the monthly subscription flag is false.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate for every launch, so this check only matters if
        // lifecycle calls arrive before that; the same holds for onPause and onDestroy.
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
