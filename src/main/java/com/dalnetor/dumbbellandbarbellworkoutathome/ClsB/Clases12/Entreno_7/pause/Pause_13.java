/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title and
 * looping GIF, and when time runs out it whistles, speaks the name and opens MainActivity13. Each
 * control that stops the countdown only sets isPaused or isCanceled. The running timer reads these
 * flags on every tick and cancels itself, while timeRemaining keeps the last shown value so the
 * continue button can start a fresh timer for what is left. onStop and onStart use resumeOnStart
 * to pause while hidden and resume on return. A subscription flag in a private preference file
 * decides whether the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the divisor base for the progress bar: duration * 10
     * turns milliseconds into a 0-100 percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Read by onTick of whichever timer is running. Once true, that timer cancels itself on its
     * next tick instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen. It stops the timer like isPaused does, and it also stops onStop
     * from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value shown by a tick. The continue button starts its replacement timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown. onStart consumes it once to
     * resume.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,
            ejercicio0Name;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE. These subscription flags live apart from the default
     * preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject()
                .getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem,
                                             boolean subscribeItemValue) {
        // commit() writes synchronously before returning, so a later read in the same process sees
        // the new value.
        getPreferenceEditObject()
                .putBoolean(subscribeItem, subscribeItemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name spoken when the user steps back to MainActivity12, as opposed to ejercicioName,
        // which is spoken when moving forward.
        ejercicio0Name = getResources().getString(R.string.barra_m2_17);

        ejercicioName = getResources().getString(R.string.man_m1_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_3);
        ejercicioGif = "man_m1_3.gif";
        ejercicioVideo = "rYuHLRqaFtk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from the app's assets, then handed to the view as
        // bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the animation stays empty if the asset can't be read
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer13);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String ejerciciosDetail = ejercicioName;
        final String ejerciciosDesc = ejercicioDesc;
        final String ejerciciosGif = ejercicioGif;
        final String ejerciciosVideo = ejercicioVideo;

        LinearLayout ejercicioSelect = (LinearLayout) findViewById(R.id.info);
        ejercicioSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Stops the countdown on its next tick so the rest time does not run out while the
                // detail screen is open.
                isPaused = true;

                Intent goDetails = new Intent(Pause_13.this, DetailActCls.class);
                goDetails.putExtra("titulo", ejerciciosDetail);
                goDetails.putExtra("desc", ejerciciosDesc);
                goDetails.putExtra("gif", ejerciciosGif);
                goDetails.putExtra("video", ejerciciosVideo);
                startActivity(goDetails);

            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden; when it is
        // false the banner is loaded no matter what the two inner flags hold.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Whistle ("pito") and voice ("voz") settings come from the default preferences, and both
        // default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms, ticking every 100 ms.
        long mMillisInFuture = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog class shows it, and isPaused stays true after it closes
                // until continue is pressed.
                new DialogInfoClase9Entreno14(Pause_13.this);
            }
        });

        countDownTimer = new CountDownTimer(mMillisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division. With duration 60 the divisor is 600, so 60000 ms gives
                    // 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled timer is stopped rather than kept; resuming always
                    // builds a new timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and speech run before navigating, so the spoken name belongs to the
                // exercise the next screen starts.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicios = Pause_13.this.ejercicioName;
                    ttsManager.initQueue(ejercicios);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity. The manual back and next buttons only call finish.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown before the pause takes effect, but the timer still stops at
                // its next tick because isPaused is read there.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Share pauses too, so the countdown does not finish while the chooser is in
                // front.
                isPaused = true;

                String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = Pause_13.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                // Resumes the animation and clears both flags first; otherwise the new timer would
                // cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer guards against two timers driving the same views if
                // continue is pressed while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last ticked value, so the text and bar pick up where they
                // stopped. The 600 divisor still refers to the full 60 seconds, so the percentage
                // stays consistent.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicios = Pause_13.this.ejercicioName;
                            ttsManager.initQueue(ejercicios);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        ImageView pausarA = (ImageView) findViewById(R.id.pausa);
        pausarA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it at its next tick, at most 100
                // ms later.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s9 = Pause_13.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s9);
                }
            }
        });

        ImageView buttonback = (ImageView) findViewById(R.id.left);
        buttonback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and onStop does not schedule a
                // resume for a screen that is being closed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise being returned to, not the one this pause
                    // was leading to.
                    String ejercicios = Pause_13.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicios);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonnext = (ImageView) findViewById(R.id.right);
        buttonnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and moves straight on to the same screen the
                // timer would open on finish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicios = Pause_13.this.ejercicioName;
                    ttsManager.initQueue(ejercicios);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }


    /**
     * Inner class, so its buttons can set the outer activity's isCanceled and finish it. The
     * dialog is built and shown entirely in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before finishing, so onStop does not set
                    // resumeOnStart for a closing screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno7.class));
                }
            });

            // Only dismisses; the countdown stays paused until the screen's own continue button is
            // pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, even when the user had paused before leaving.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining, which
            // also speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for automatic resume; a
        // user pause stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it asks through the close dialog and pauses meanwhile.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request is built with the DEVICE_ID constant registered through addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * On resume event
     **/
    @Override
    public void onResume() {
        // Banner lifecycle calls follow the activity. The null check covers a banner that was
        // never assigned, though onCreate assigns it whether or not an ad loads.
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();

        }
    }

    /**
     * On pause event
     **/
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();

        }
    }

    /**
     * On destroy event
     **/
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is destroyed; it is not used after
            // this point.
            mBottomBanner.destroy();

        }
    }

}
