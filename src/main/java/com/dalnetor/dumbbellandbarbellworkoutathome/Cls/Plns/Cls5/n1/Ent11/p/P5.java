/*
 * Runs one timed exercise screen of a workout sequence. It plays the exercise's GIF from assets
 * and counts down 45 seconds on a progress bar and timer text. On finish it plays a whistle,
 * speaks this exercise's name if those settings allow, and opens M5 while finishing the activities
 * beneath. The fields isPaused, isCanceled and timeRemaining are shared by the timer callbacks,
 * the pause, continue, skip and close handlers, and the lifecycle methods: setting isPaused makes
 * a running timer cancel itself on its next tick, and continue builds a fresh timer from
 * timeRemaining. onStop pauses a running timer and sets resumeOnStart so that onStart can replay
 * the continue click, and a bottom banner ad is loaded unless the monthly subscription flag is
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {


    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 45 in onCreate and reused as the divisor in every tick's
     * progress calculation.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action (info, detail, close, share, pause, skip, back, onStop), and
     * the next tick of a running timer sees it and cancels that timer; only the continue handler
     * clears it, including when onStart replays that handler.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen (skip, back to M4, exit from the dialog); like isPaused
     * it stops ticks, and it also keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes automatically after the
     * screen returns but leaves a pause the user chose in place.
     */
    private boolean resumeOnStart = false;
    /**
     * Name spoken when the user goes back to M4, while ejercicioName is the one spoken on
     * finishing or skipping forward.
     */
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Name of the preference file holding the subscription flags, opened with mode 0, which is
     * private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /*========= Helper methods to save app state in to sharedPreferences file ===============*/

    // get the preference object
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get the preference editor object to save the state
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*============== save and retrieve values from sharedPreferences ==================*/

    // accessor methods to save and retrieve items from sharedPreference
    public boolean getSubscribeItemValueFromPref(String ITEM_NAME) {
        // Returns false for any item never saved, so a user with no stored flag is treated as
        // unsubscribed and gets the banner.
        return getPreferenceObject().getBoolean(ITEM_NAME, false);
    }

    public void saveSubscribeItemValueToPref(String ITEM_NAME, boolean KEY_VALUE) {
        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(ITEM_NAME, KEY_VALUE).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick while
                // the info dialog is open; it restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(P5.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name, read into the GIF view below and also passed to the detail screen.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            // The whole GIF is read into a byte array for setBytes; if the asset can't be opened
            // or read, the IOException is dropped and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }
        catch(IOException ex) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red from resources.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        LinearLayout info = findViewById(R.id.info);
        // Copied into final locals so the anonymous click listener can capture them for the detail
        // screen's extras.
        final String tituloFinal = ejercicioName;
        final String descFinal = ejercicioDesc;
        final String gifFinal = ejercicioGif;
        final String videoFinal = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent=new Intent(P5.this,DetailActCls.class);
                intent.putExtra("titulo",tituloFinal);
                intent.putExtra("desc",descFinal);
                intent.putExtra("gif",gifFinal);
                intent.putExtra("video",videoFinal);
                startActivity(intent);
            }
        });

        // ----AD----------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden and the nested
        // biyearly and yearly checks just hide it again; when it is false the ad is loaded
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // -----AD-----------------------------------------------------------------------

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //2. get reference to SharedPreferences object for reading app settings or preference
        //   It will read all the data what has been in this stage using settings page.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //3. Exercise duration in seconds, used for the timer calculations.
        duration = Integer.parseInt("45");
        //4. To animate second hand during time counter.
        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar view 180 degrees so its progress is drawn from the opposite side.
        progressBar.setRotation(180);
        //5. To show the time counter in text mode on top of progress bar.
        textView = findViewById(R.id.timer);
        // ---------------------TextToSpeech ----------------------------------------------------
        ttsManager = new TTSManager();
        ttsManager.init(P5.this);

        //2. Create CountDownTimer object to start the timer.
        //   It is in milliseconds.
        long TEN_SECONDS = duration * 1000;

        countDownTimer = new CountDownTimer(TEN_SECONDS, 100) {

            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer is not stopped at the moment of the click; the next
                // tick lands here and cancels it, so timeRemaining keeps the value from the last
                // unpaused tick.
                if(!isPaused && !isCanceled) {
                    // Update progress bar with second hand and the text view
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress bar is updated 10 times every second.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is the share of the duration left as a percentage: the divisor is
                    // duration * 10 = 450, so 45 000 ms gives 100, 22 500 ms gives 50 and 449 ms
                    // gives 0, while the text above uses whole seconds, so 44 999 ms shows 44.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            // The whistle and the spoken name follow the pito and voz settings, both on when never
            // set, and then M5 opens with no transition animation.
            public void onFinish() {
                //4. Play the whistle sound.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                final String ejercicioName = P5.this.ejercicioName;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                //5. Progress bar value is set to zero after sound playing.
                progressBar.setProgress(0);

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, so back from M5 cannot return into the finished
                // countdown.
                finishAffinity();
            }

        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides whether to leave; pausing here keeps the countdown from
                // running behind it.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares the app's store page address as plain text through the system chooser.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor" +
                        ".dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textContinuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the time saved by the last running tick rather than from the full
                // 45 seconds.
                long TEN_SECONDS2 = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is canceled before a new one is made, so pressing continue
                    // repeatedly never leaves two timers updating the same views.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to either one has to
                // be made in both.
                countDownTimer = new CountDownTimer(TEN_SECONDS2, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Update progress bar with second hand and the text view
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress bar is updated 10 times every second.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = P5.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        //5. Progress bar value is set to zero after sound playing.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView btnPausar = findViewById(R.id.pausa);
        btnPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, and the
                // remaining time stays in timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPausa);
                }
            }
        });

        ImageView btnSig = findViewById(R.id.right);
        btnSig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop, which runs as this screen
                // leaves, does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = P5.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this screen is finished, so the activities below
                // it stay.
                finish();
            }
        });

        ImageView btnAtr = findViewById(R.id.left);
        btnAtr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks the z39 name held in ejercicio0Name before M4 opens.
                    final String ejercicioName = P5.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, whatever the pause state of the countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which speaks the continue phrase if voice is on and
            // builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a paused or canceled one is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick; countDownTimer is always
            // assigned in onCreate before onStop can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Back button shows the close-routine dialog
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; leaving goes through the
        // dialog's exit button, and the countdown stays paused otherwise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*-----  AD -----*/

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Assigned in onCreate; the lifecycle methods below check it for null before forwarding
     * resume, pause and destroy to it.
     */
    private AdView mBottomBanner;

    /**
     * setup and Load the ad on the bottom of the page.
     */
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events change nothing on this
        // screen.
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
     * Builds and shows the dialog inside its constructor, so callers only create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog as well, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume; this screen then finishes
                    // and C5N1E11 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E11.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog either way does not resume the timer; the user has to
                    // press continue.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
