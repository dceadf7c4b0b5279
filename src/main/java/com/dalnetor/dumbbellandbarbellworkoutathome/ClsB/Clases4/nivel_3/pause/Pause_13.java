/*
 * Runs a 70-second rest countdown between two exercises of a giant set, showing the upcoming
 * exercise's title, looping GIF and a draining progress bar, then opens the next exercise screen
 * when time runs out. Ticks of the countdown check the shared isPaused and isCanceled flags: every
 * pause source sets isPaused, the next tick cancels the timer, and the continue button builds a
 * fresh timer from timeRemaining. onStop and onStart reuse that path to freeze and restart the
 * countdown while the screen is hidden. Subscription flags in a private preference file decide
 * whether a banner ad loads, and the default preferences switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private android.widget.ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also sets the divisor that scales the remaining milliseconds to
     * the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown on its next tick; isCanceled also marks that the screen is
     * being left, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Spoken when the left button returns to the previous exercise screen.
     */
    String ejercicio0Name;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the "MyPrfDB" file opened in private mode, apart from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so an unknown sku counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String subscribeItemId) {
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }

    /**
     * Saves in shared_preferences
     *
     * @param subscribeItemId the sku
     * @param value           true or false, value to be saved
     */
    public void saveSubscribeItemValueToPref(final String subscribeItemId, final boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m7_16);
        ejercicioName = getResources().getString(R.string.barra_m7_12);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);

        // The GIF is read from the app's assets by this file name, and the same name is passed to
        // the detail screen.
        ejercicioGif = "barra_m7_12.gif";

        ejercicioVideo = "5pr-9FUZFX0";


        // Show the String Variable
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed, the view stays blank and the
        // rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        final ImageView EarthMovaImage = (ImageView) findViewById(R.id.ejer13);
        EarthMovaImage.setImageResource(R.drawable.ic_ejercicios);
        EarthMovaImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo;
        final String desc;
        final String gif;
        final String video;

        titulo=ejercicioName;
        desc=ejercicioDesc;
        gif=ejercicioGif;
        video=ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Opening the detail screen pauses the countdown; because isPaused is
                        // already true when onStop runs, returning does not resume it, and the
                        // user must press continue.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent intent =new Intent(Pause_13.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc",desc);
                        intent.putExtra("gif",gif);
                        intent.putExtra("video",video);

                        startActivity(intent);


                    }
                });


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }


        ((TextView) findViewById(R.id.textPausa))
                .setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles, each treated as
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("70");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty toward the opposite side from its normal
        // fill direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total countdown in milliseconds: 70 × 1000 = 70000.
        final int b = (duration * 1000);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialog1 = new DialogInfoGiantSet(Pause_13.this);
            }
        });

        // Fires a tick every 100 ms for the 70000 ms span.
        countDownTimer = new CountDownTimer(b, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division scales the time to 0–100: 70000 / 700 = 100, 35000 / 700 =
                    // 50, and anything under 700 ms gives 0.
                    int b = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(b);

                    // Updated only on active ticks, so after a pause it keeps the last value seen
                    // before the timer was cancelled.
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Cancelling from inside the tick stops further ticks and onFinish, so a
                    // paused countdown never advances to the next screen.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and spoken name of the coming exercise each play only when their toggle
                // is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this screen and the ones beneath it in the task, so back
                // from the next exercise does not land on this rest screen.
                finishAffinity();

            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final Context context = Pause_13.this;
                        // Constructing the dialog shows it at once; the countdown is paused while
                        // it is open.
                        DialogCerrarRutina dialog1 = new DialogCerrarRutina(context);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ((ImageView) findViewById(R.id.buttonShare))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Sharing pauses the countdown and offers a plain-text store link through
                        // the system chooser.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }
                });




        final ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks the resume cue, clears both flags and restarts the GIF before
                // building a new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // The previous timer is cancelled first so two countdowns never tick and
                    // finish at the same time.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer but starting from timeRemaining; a
                // change to one body has to be made in the other as well.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int b = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(b);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioText = ejercicioName;
                            ttsManager.initQueue(ejercicioText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the actual timer is cancelled by its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioText);
                }

            }
        });
        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the running timer at its next tick and keeps onStop from
                // scheduling a resume; finish() closes only this screen before showing the
                // previous exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText = ejercicio0Name;
                    ttsManager.initQueue(ejercicioText);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();


            }
        });
        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the next exercise, again
                // cancelling the countdown through the flags.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText = ejercicioName;
                    ttsManager.initQueue(ejercicioText);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // On the first start resumeOnStart is false, so only the GIF is started; the countdown was
        // already started in onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue handler restarts the countdown from timeRemaining and also
            // speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets flagged; one the user had paused stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the timer now instead of waiting for its next tick to see
            // isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        final Context context = Pause_13.this;
        DialogCerrarRutina dialog1 = new DialogCerrarRutina(context);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog from the constructor; the instance is not kept, and its buttons
     * act on this activity's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves the countdown paused; only the continue button restarts it.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop does not schedule a resume; the
                    // level's class screen is then opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));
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

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID through addTestDevice and is loaded before the listener
        // is attached; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed(){

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed with the activity lifecycle; the null check
        // guards a layout without the banner view.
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
