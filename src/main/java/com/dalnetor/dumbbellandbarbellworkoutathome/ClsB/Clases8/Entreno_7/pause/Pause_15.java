/*
 * Runs a ten-second get-ready countdown before an exercise, with the exercise GIF, a title, voice
 * and whistle cues, and a bottom banner ad that is skipped when the monthly subscription flag is
 * stored. onCreate wires everything and starts the first timer. The isPaused and isCanceled flags
 * are shared by every button, the dialogs and the lifecycle callbacks. Any handler stops the
 * countdown by setting a flag, and the running timer cancels itself on its next tick.
 * timeRemaining keeps the last ticked value so that "continuar" can start a fresh timer from that
 * point. When a timer finishes, MainActivity15 opens and this task's activities are closed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file that holds subscription booleans. The "pito" and "voz" switches
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by every pause-like action. A running timer checks it on each tick and cancels itself
     * once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right, exit dialog), so onStop will not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; the starting length for any timer created by
     * "continuar".
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, and used once by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Each call looks the file up again rather than caching
        // it.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m2_4);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        // Asset file name that is read into the GIF view below and also forwarded to the detail
        // screen.
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";

        //Info -------------------
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before animating. If the asset can't be opened, the
        // exception is swallowed and the countdown still runs, just without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageEjer = (ImageView) findViewById(R.id.ejer15);
        imageEjer.setImageResource(R.drawable.ic_ejercicios);
        imageEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageFondo = (ImageView) findViewById(R.id.image);
        imageFondo.setImageResource(R.drawable.clases_b_02);

        // The click listener reads these final copies rather than the fields.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfoEjer = (LinearLayout) findViewById(R.id.info);
        layoutInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exercise is paused before the detail screen opens. Because isPaused is then
                // already true, onStop does not set resumeOnStart, so coming back leaves the
                // countdown stopped until "continuar" is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailActivityIntent = new Intent(Pause_15.this, DetailActCls.class);
                detailActivityIntent.putExtra("titulo", title);
                detailActivityIntent.putExtra("desc", desc);
                detailActivityIntent.putExtra("gif", gif);
                detailActivityIntent.putExtra("video", video);

                startActivity(detailActivityIntent);

            }
        });

        //Publicidad--------------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and requesting an ad. When it is
        // true, the nested checks just set GONE again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //////Temporizador////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed into duration = 10 seconds, giving timeInMilliseconds = 10000.
        String COUNTDOWN_TIMER = "10";

        duration = Integer.parseInt(COUNTDOWN_TIMER);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so it visually drains from the opposite side as
        // the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int timeInMilliseconds = duration * 1000;


        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept. Only the pause it causes persists, and it remains
                // until "continuar" runs.
                DialogInfoGiantSet infoWorkout = new DialogInfoGiantSet(Pause_15.this);
            }
        });

        // Ticks every 100 ms. With a flag set, the tick cancels this timer instead of updating the
        // UI, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 7300 ms left shows "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to a 0–100 range: duration*10 = 100, so 7300 ms gives
                    // progress 73, and 10000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }


            @Override
            public void onFinish() {
                // Both switches default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String numero = ejercicioName;
                    ttsManager.initQueue(numero);
                }

                progressBar.setProgress(0);

                Intent yourIntent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(yourIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task that
                // share its affinity, so back from MainActivity15 does not return here.
                finishAffinity();
            }
        }.start();


        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog. Pausing here keeps the countdown
                // from finishing behind the open dialog.
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Sends a plain-text store link through the system chooser. The pause set above
                // means the countdown stays stopped after returning.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announced first, then the timer is rebuilt. onStart also reaches this path
                // through performClick, so an automatic resume speaks the same cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String numero = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(numero);
                }

                // Clearing both flags lets the new timer tick. Any earlier timer is cancelled
                // before the new one starts.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Taken from the last tick. Example: paused at 4200 ms, the new timer runs 4200 ms
                // and the bar restarts at 42.
                long progressTime = timeRemaining;

                // The old timer is cancelled first. Otherwise two timers would tick against the
                // same fields and both could reach onFinish, opening MainActivity15 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer. duration is unchanged, so progress stays on
                // the same 0–100 scale.
                countDownTimer = new CountDownTimer(progressTime, 100) {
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
                        // Like the first timer's, this finish path follows the "pito" and "voz"
                        // switches.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String numero = ejercicioName;
                            ttsManager.initQueue(numero);
                        }

                        progressBar.setProgress(0);

                        Intent yourIntent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(yourIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the value from the last accepted tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String numero = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(numero);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer on its next tick, and it keeps onStop from
                // scheduling a resume while this activity is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String numero = ejercicio0Name;
                    ttsManager.initQueue(numero);
                }

                Intent yourIntent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(yourIntent);
                overridePendingTransition(0, 0);
                // Plain finish closes just this screen, unlike the timer's finishAffinity.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the remaining countdown and goes straight to MainActivity15, speaking the
                // same name the timer's finish would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String numero = ejercicioName;
                    ttsManager.initQueue(numero);
                }

                Intent yourIntent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(yourIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate, even if the
        // countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the "continuar" handler so a resume after onStop follows exactly the same
            // restart path.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is suspended and marked for resume. If the user had already
        // paused, the screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, not left to the next tick, because ticks may not run while
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key exits nothing by itself. It pauses and asks through the same dialog as the
        // close button.
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog lives inside its constructor. Each instance only shows one dialog and wires its
     * three buttons to the outer activity's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it just like the close
            // and continue buttons. All of these leave isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer on its next tick and keeps onStop from flagging a
                    // resume. finish() runs before startActivity, which is allowed because the
                    // activity stays usable until it is destroyed.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown resumes only through the screen's
                    // own "continuar" button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Assigned from the layout in onCreate even when the banner is hidden, so the lifecycle
     * callbacks below also reach a banner that never loaded an ad.
     */
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }


    // Resume the AdView.
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The null check covers any callback that would run before onCreate has assigned the
            // field.
            mBottomBanner.resume();
        }
    }

    // Pause the AdView.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy the AdView.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // The banner is destroyed after the activity's own teardown. The timer and the TTS
            // manager are not touched here.
            mBottomBanner.destroy();
        }
    }
}
