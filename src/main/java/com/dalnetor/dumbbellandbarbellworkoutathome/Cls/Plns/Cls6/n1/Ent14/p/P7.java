/*
 * An Android activity that shows one exercise and counts it down for 55 seconds. It loads an
 * animated GIF from the assets, shows a seconds label and a progress bar, and at the end can play
 * a whistle and speak the exercise name before opening M7. The flags isPaused and isCanceled,
 * together with timeRemaining, tie the timers to the buttons: any tick that sees a flag cancels
 * its own timer, and the continue button builds a new timer from timeRemaining. onStop pauses a
 * running countdown and sets resumeOnStart, which onStart turns into a click on continue.
 * Subscription flags stored in preferences decide whether the bottom banner ad is hidden or
 * loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.DialogInfoClases6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Opens PREF_FILE in mode 0 (private) and returns a new editor on every call, so a change must
     * be committed on the same returned editor, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Of these, onCreate looks up and hides ejer11 to ejer15.
     */
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Recupera el valor del prefs
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        // The default is false, so a flag that was never saved reads as not subscribed.
        return getPreferenceObject().getBoolean(pref_name, false);
    }

    // Guarda en el prefs
    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }

    /**
     * Countdown length in seconds, also used to scale the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; a ticking timer cancels itself at its next tick
     * once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or the exit button, so a timer that is still
     * alive cancels at its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes only in that
     * case.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                // Stopping the animation and setting isPaused freezes the exercise while the info
                // dialog is open; only continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno14(P7.this);
            }
        });

        // ejercicio0Name is spoken when moving back to M6, and ejercicioName when moving on to M7
        // or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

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
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from the assets; if opening fails, the view stays
        // empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);



        // Final copies so that the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String titleText = ejercicioName;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with title, description, GIF and video; the countdown
                // stays paused until continue is pressed.
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Hide the banner for subscribers, otherwise load ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // setUp Ads
            setUpBottomBanner();
        }
        TextView textCoun = findViewById(R.id.textPausa);
        textCoun.setText(R.string.preparate);


        //Pitido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the bar's on-screen direction as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is initialised once here and shared by the finish, pause, continue
        // and navigation handlers.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 55 × 1000 gives 55000 ms, ticked every 100 ms.
        final long millisInFuture = duration * 1000;
        final long interval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, interval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 54999 ms shows as 54.
                    textView.setText("" + millisUntilFinished / 1000);
                    // The progress is millis / (duration × 10): 55000 / 550 = 100 at the start and
                    // 27500 / 550 = 50 halfway, falling to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself on the first tick after a pause or cancel, so
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // When the countdown ends, the whistle and speech each depend on their switch
                // before the screen moves on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from M7 does not return here.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing while the exit dialog is open means dismissing the dialog does not
                // resume the timer; the user must press continue.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link to the app's store page through a system chooser, with
                // the countdown paused.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });
        ImageView continuarC = (ImageView) findViewById(R.id.continuar);
        continuarC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume when voice is on, including when onStart triggers this
                    // click.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, pausing at 30.4 s resumes from 30400 ms, so the bar continues from
                // 30400 / 550 = 55.
                long millisInFuture = timeRemaining;
                final long interval = 100;

                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and both
                    // reaching onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, interval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's, this finish handler checks "pito" for the whistle and
                    // "voz" before queueing the name.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M7.class);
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
            public void onClick(View v)  {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself at its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView ejercicioLeft = (ImageView) findViewById(R.id.left);
        ejercicioLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes the timer stop for good, even if onStop runs before the next
                // tick.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Unlike the end of the countdown, a manual move uses finish(), so only this
                // screen closes.
                finish();

            }
        });
        ImageView ejercicioRight = (ImageView) findViewById(R.id.right);
        ejercicioRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, and a countdown that onStop
        // paused resumes. Otherwise the countdown is still governed by isPaused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is flagged for resume; a screen that the user
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly because a stopped screen would otherwise keep
            // ticking toward onFinish.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    // PopUp Dialog Cancel
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing the screen, and pauses as the close
        // button does.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Building an instance creates and shows the dialog; no reference is kept, so the buttons'
     * listeners do all the work.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by back or a tap outside just dismisses the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any timer that is still alive before this screen closes and
                    // the workout overview opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)  {

                    // Continuing only closes the dialog; the timer stays paused until the continue
                    // button on the screen is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
    // Set up bottom banner at the bottom of the screen
    private void setUpBottomBanner() {
        // Bottom Banner Implementation
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is built with a test device ID, and the listener callbacks are left empty.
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
        // findViewById returns null when the layout has no such ID, so each lifecycle forward to
        // the banner checks for null.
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
            // Destroying the ad view releases its resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
