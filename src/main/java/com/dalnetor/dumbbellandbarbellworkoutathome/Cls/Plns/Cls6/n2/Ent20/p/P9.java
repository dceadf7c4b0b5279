/*
 * Runs one timed exercise step of a workout in a portrait-locked activity. It loads the exercise
 * GIF from assets, shows the exercise name, and counts down 40 seconds on a text view and a
 * progress bar. One CountDownTimer drives the step. The pause, info, share and close actions only
 * set isPaused or isCanceled; the timer cancels itself on its next tick and keeps the last
 * remaining time in timeRemaining, which the continue button restarts from. When the count ends it
 * plays a whistle and speaks the exercise name, depending on the 'pito' and 'voz' preferences,
 * then opens M9 and finishes the task's activities. onStop and onStart pause and resume a running
 * countdown, and a bottom ad banner is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.DialogInfoClases6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9  extends AppCompatActivity {

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preference file holding the subscription flags; separate from the default
     * preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in seconds; also the base of the percent scale used for the progress bar in
     * onTick.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that should halt the countdown; the timer polls it on each tick instead
     * of being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this step for another screen, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button builds a fresh timer from
     * this value. It is 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when it halted a running countdown, and cleared again by onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag gets the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemSubsId) {
        return getPreferenceObject().getBoolean(itemSubsId, false);
    }
    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public void saveSubscribeItemValueToPref(String itemSubsId, boolean isSubscribe) {
        getPreferenceEditObject().putBoolean(itemSubsId, isSubscribe).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait means rotating the device does not recreate the activity and restart
        // the 40-second count.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here only sets the flag; the timer stops at its next tick, and the user
                // must press continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno20(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // Only the step slots up to ejer10 stay in the indicator; ejer11 to ejer15 are removed
        // from the layout with GONE.
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before decoding. An IOException leaves the view
            // without animation, and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // The ejer9 slot marks the current step. Its icon is replaced and tinted colorRojo with
        // SRC_IN, which keeps only the icon's shape.
        ImageView ejercicioActual = (ImageView)findViewById(R.id.ejer9);
        ejercicioActual.setImageResource(R.drawable.ic_ejercicios);
        ejercicioActual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener capture the detail values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P9.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        ///////////////// TEMPORIZADOR //////////////////////////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so its fill drains from the opposite side to
        // the default.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms, with a tick every 100 ms.
        long duracionLong = duration * 1000;
        countDownTimer = new CountDownTimer (duracionLong, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Because the flags are polled here, a pause takes effect at the next tick.
                // timeRemaining then keeps the value from the last unpaused tick.
                if (isPaused || isCanceled){cancel();}
                else{
                    // Integer division shows whole seconds rounded down: 39999 ms displays 39.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // duration*10 is the number of milliseconds per percent, so progress falls
                    // from 100 to 0. With 40 s, 20000 / 400 = 50.
                    int progress = (int)(millisUntilFinished/ (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both preferences default to true when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P9.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(P9.this, M9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, unlike the
                // arrow buttons, which only call finish.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ///////// FINALIZAR + compartir ///////////////////////////////////////
        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog, and the timer is paused while the
                // dialog is open.
                DialogCerrarRutina aviso= new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //////// CONTROL ////////////
        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken resume cue depends on the same 'voz' preference as the other
                // announcements.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The restart uses the remaining time of the last unpaused tick. For example,
                // pausing at 23400 ms resumes with a 23400 ms timer; progress still divides by
                // duration*10, so the bar continues from 58 percent.
                long duracionLong = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers never tick at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer in onCreate; a change to one must be
                // made to both.
                countDownTimer = new CountDownTimer (duracionLong, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){cancel();}
                        else{
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int)(millisUntilFinished/ (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P9.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(P9.this, M9.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pause speaks its cue after the flag is set; the countdown stops at its next
                // tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });



        final ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not arm resumeOnStart while leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                // Goes back to M8 and announces ejercicio0Name. finish is used rather than
                // finishAffinity, so earlier activities stay in place.
                Intent myIntent = new Intent(P9.this, M8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                // Skips ahead to the same M9 that onFinish opens, but without the whistle.
                Intent myIntent = new Intent(P9.this, M9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });





    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start. On the first start the timer is already running from
        // onCreate.
        gifImageView.startAnimation();
        // Resuming by clicking continue reuses its restart logic, including the spoken cue when
        // 'voz' is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets resumed automatically; one the user paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly. It opens the confirm dialog and
        // pauses instead.
        DialogCerrarRutina aviso= new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the request with the test device id before loading the banner; the listener
        // callbacks are empty.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the ad lifecycle calls in case the banner view was not found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }






    /**
     * Confirmation dialog that is built and shown in its constructor and works on the outer
     * activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a touch outside it also dismisses it
            // without leaving the step.
            dialog.setCancelable (true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog. isPaused stays true, so the countdown
            // stays halted until the on-screen continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // isCanceled keeps onStop from arming a resume while the activity finishes and
                    // the class screen starts.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class));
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
}
