/*
 * Runs a 50-second rest countdown that previews the next exercise: it loads that exercise's GIF
 * from assets, shows the seconds left and a progress bar, and when time runs out plays a whistle
 * and speaks the exercise name (if the "pito" and "voz" preferences allow), then opens M9. All
 * countdown timers, click handlers and lifecycle callbacks share isPaused, isCanceled and
 * timeRemaining. A pause only sets isPaused, and the timer cancels itself on its next tick.
 * Resuming builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to pause
 * and resume a countdown the user did not pause.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {


    /**
     * Bottom ad banner, kept visible and loaded only when the monthly subscription flag in
     * PREF_FILE is false.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * True while the countdown or GIF is stopped; the next onTick sees it and cancels the running
     * timer.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving for another screen; together with isPaused it stops any tick from updating
     * the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick, so it can lag the real remainder by up to one 100
     * ms interval; "continuar" restarts from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, so onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;


    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens PREF_FILE with mode 0 (private). It is a separate store from the default preferences
     * that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any subscription key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = this.getPreferenceObject();
        return pref.getBoolean(item, false);
    }
    /**
     * Uses commit(), which writes synchronously, and ignores the returned success flag.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = this.getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown; nothing here resumes it, so the
                // user must press "continuar".
                new DialogInfoClases8Nivel2(P9.this);

            }
        });

        // Name of the previous exercise, spoken when the user goes back to M8.
        ejercicio0Name = getResources().getString(R.string.z93);


        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        // Asset file name, used both for the GIF preview here and passed on to DetailActCls.
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);





        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        try {
            // If the asset can't be read, the exception is swallowed, the view gets no bytes and
            // the animation is not started here.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer9);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is set before leaving, so onStop won't flag an automatic resume; on
                // return the countdown stays paused until "continuar".
                Intent in = new Intent(P9.this, DetailActCls.class);
                in.putExtra("titulo", title);
                in.putExtra("desc", desc);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);
            }
        });


        //ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set. The biyearly and yearly checks sit
        // inside that branch, so they run only when it is already true. Otherwise the ad is
        // loaded.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);



            // AÑO 2

            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);


                // AÑO 1

                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }




        //pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Parses to 50 seconds, giving millisInFuture = 50 000 ms below.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180° so the bar empties from the opposite side as the progress value falls.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts because onFinish and the buttons queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // pausa
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;



        // Helper CountDownTimer from this app, ticking every 100 ms; it is replaced rather than
        // restarted on each resume.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                // A paused or cancelled state cancels this timer from inside its own tick, so
                // pausing needs no direct reference to the timer.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 49 999 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));




                    // Divisor is duration*10 = 500, so 50 000 ms gives 100, 25 000 ms gives 50 and
                    // 499 ms gives 0: the percentage of the 50 s still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    this.cancel();

                }
            }

            public void onFinish() {
                // Both sound options default to on when the user never set them.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent in = new Intent(P9.this, M9.class);
                startActivity(in);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the activities below it in the same task
                // with the same affinity, so back from M9 doesn't return here. The arrow buttons
                // use plain finish().
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown first and the countdown is then paused; its buttons don't
                // resume the timer.
                new DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a store link to the app as plain text through the system chooser, pausing
                // first.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase. This also plays when onStart triggers this click after
                // the app returns to the foreground.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded remainder, e.g. a pause at 32 450 ms resumes
                // with 32 s shown.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancels any timer still alive, so two timers never tick into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));




                            // Same percentage as the first timer: it is computed against the full
                            // 50 s, not against the resumed length.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            this.cancel();

                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent in = new Intent(P9.this, M9.class);
                        startActivity(in);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only flags the pause; the timer stops itself on its next tick, up to 100 ms
                // later.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView izquierda = (ImageView)findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set too, so onStop won't schedule a resume for this closing
                // screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise screen M8 without waiting for the countdown.
                Intent in = new Intent(P9.this, M8.class);
                startActivity(in);
                overridePendingTransition(0,0);
                finish();



            }
        });

        ImageView derecha = (ImageView)findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest and opens M9 at once, speaking the exercise name as onFinish
                // would but without the whistle.
                Intent in = new Intent(P9.this, M9.class);
                startActivity(in);
                overridePendingTransition(0,0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate already
        // started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the "continuar" handler so resuming follows exactly the same path as a manual
            // resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a user-paused one stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built and shown entirely in its constructor; creating an instance is all a caller needs to
     * do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back dismisses it like "Cerrar", leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen cancelled before finishing so no pending tick updates views
                    // or restarts anything; then opens the plan screen C8ActN2.
                    isCanceled = true;
                    finish();
                    Intent salir = new Intent(getApplicationContext(), C8ActN2.class);
                    startActivity(salir);

                }
            });
            // Only closes the dialog; the user still has to press "continuar" to restart the
            // countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only when the monthly flag is false. It registers DEVICE_ID as a test device on the
     * request, and its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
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
        // The null check keeps these lifecycle forwards from failing if findViewById returned no
        // banner.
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
            // Releases the AdView's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
