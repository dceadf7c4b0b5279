/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, a looping GIF
 * loaded from assets, and a 45-second countdown with a seconds readout and a progress bar. The
 * button handlers, the lifecycle methods and the timer share the isPaused and isCanceled flags:
 * pausing lets the next tick cancel the timer while timeRemaining keeps the last value, and
 * resuming builds a fresh timer from that value. When the countdown ends, or the user taps next or
 * back, the screen may whistle and speak through TTSManager, then starts P11 or P10 without
 * animation and finishes itself. A bottom ad banner loads unless one of three subscription flags
 * is set in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so that ads served to this device are marked as test ads.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default preferences, read for the "voz" and "pito" flags that gate spoken cues and the
     * whistle; both count as true when absent.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name announced when moving on to the following exercise.
     */
    String ejercicioNext;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the base of the progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Separate preference file that holds the subscription flags, keyed by subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * isPaused makes the running timer cancel itself on its next tick. isCanceled marks that the
     * screen is leaving, and onStop checks both to decide whether to auto-resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String sku)
    {
        SharedPreferences pref = getPreferenceObject();
        // A subscription id that was never saved reads as false.
        return pref.getBoolean(sku, false);
    }

    public void saveSubscribeItemValueToPref(String sku, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is stored before this returns.
        editor.putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog freezes the GIF and pauses the countdown, which stops on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel2Entreno5 infoClases =
                        new DialogInfoClases5Nivel2Entreno5(M10.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        //set image
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //set title
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //get animated gif image view
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // GifImageView takes a byte array, so the whole asset is read into memory. If it can't
            // be opened or read, the view stays empty and the countdown still runs.
            inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies that the anonymous click listener below can capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejerciciosRuta = (ImageView) findViewById(R.id.ejer10);
        ejerciciosRuta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout click = findViewById(R.id.info);
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Hands the exercise data to the detail screen as extras. isPaused is already true
                // when onStop runs, so the countdown is not auto-resumed on return and the user
                // must tap continue.
                Intent intent = new Intent(M10.this, DetailActCls.class);

                //subir valores
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 45 seconds.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        } else {
            setUpBottomBanner();

        }


        //set buttons
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes by replacing the timer: the old one is cancelled and a new one counts
                // down from the saved timeRemaining.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Read before the new timer starts, because its ticks overwrite timeRemaining.
                final long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 44999 ms shows 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress formula as the first timer set up below.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Spoken only when the "voz" flag is on.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag. The timer cancels itself on its next tick, at most
                // 100 ms later, and timeRemaining keeps the value from the last live tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);}
                isPaused = true;

            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any tick that fires before the screen is gone cancel
                // the timer instead of updating the views.
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);

                    // Speaks the pausa string followed by this exercise's own name, then returns
                    // to P10.
                    ttsManager.initQueue(text + ejercicioName);}

                Intent intent = new Intent(M10.this,P10.class);
                M10.this.startActivity(intent);
                // 0, 0 turns off the transition animation; finish removes this screen so it is not
                // left under the next one.
                M10.this.overridePendingTransition(0, 0);
                M10.this.finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);

                    // Announces the next exercise's name, as onCountdownFinish does.
                    ttsManager.initQueue(text + ejercicioNext);}

                Intent intent = new Intent(M10.this,P11.class);
                M10.this.startActivity(intent);
                M10.this.overridePendingTransition(0, 0);
                M10.this.finish();
            }
        });

        ImageView cerrarRutina = (ImageView)findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // The constructor builds and shows the dialog itself, so the instance is not kept.
                DialogCerrarRutina warning = new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                //share our app
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //init timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, because the tick-independent handlers call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // setup countdown timer

        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled state is noticed only here, which is how pausing stops
                // this timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percentage of the full duration that is left. With duration 45 the
                    // divisor is 450, so 45000 ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, so an automatic resume takes the same path as a manual
            // one.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume; one the user
        // paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Back does not leave directly. It shows the same close dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina warning = new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    // dialog close execicise
    private class DialogCerrarRutina {

        /**
         * Builds a dialog with no title and a transparent window background, so only the layout's
         * own shapes show, then wires its three buttons and shows it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, like the close
            // and continue buttons; none of these resumes the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the screen cancelled. finishAffinity then finishes this activity and
                    // those below it in the task before C5N2E5 starts fresh.
                    isCanceled = true;

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
                }
            });

            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }

    /**
     * End path shared by both timers. It empties the bar, plays the whistle and speaks the next
     * exercise's name when those flags are on, then opens P11 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());}

        if (sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);}

        Intent intent = new Intent(M10.this,P11.class);
        M10.this.startActivity(intent);
        M10.this.overridePendingTransition(0, 0);
        M10.this.finish();
    }

    // ad setup
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // Forwards the activity lifecycle to the banner so ad loading pauses and resumes with the
        // screen.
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
            // destroy releases the banner when the activity ends.
            mBottomBanner.destroy();
        }
    }

}
