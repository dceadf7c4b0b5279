/*
 * Runs one timed exercise screen. It loads an exercise GIF from assets, shows the exercise title,
 * and counts down 30 seconds, updating a text view and a rotated progress bar every 100 ms. The
 * pause and resume buttons, the lifecycle callbacks and the exit dialog share two flags, isPaused
 * and isCanceled, which every tick reads, together with timeRemaining, from which resume builds a
 * fresh timer. When a countdown ends it may whistle and speak the exercise name, depending on the
 * "pito" and "voz" default preferences, then opens M4 and finishes the task's activities; the
 * arrow buttons jump to M3 or M4 instead. The bottom banner is loaded only when the monthly
 * subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.DialogInfoClases6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    // Name des SharedPreference-Files und der Eintragungen
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests, the one in setUpBottomBanner and the one in
     * requestNewInterstitial.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences, separate from the PREF_FILE store; read for the "pito" whistle and
     * "voz" voice switches, both of which count as on when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 30 in onCreate; tick handlers divide the remaining
     * milliseconds by duration * 10 to get a progress value from 0 to 100.
     */
    private int duration;

    // Methods for reading and writing values in the associated SharedPreferences-File
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * Returns the editor from edit() on PREF_FILE; the null check only leaves the result null if
     * edit() itself returned null.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = null;

        SharedPreferences.Editor localPrefEditor =
                this.getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE).edit();

        if (localPrefEditor != null)
            editor = localPrefEditor;
        return editor;
    }

    /**
     * Subscription flags are keyed by product id; a key never written reads as false, so a device
     * with no stored purchase is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously, so the flag is persisted by the time this method returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(productId, value).commit();
    }
    //-- End

    private boolean isPaused = false;
    /**
     * Both flags are read on every tick, and either one being true makes the running timer cancel
     * itself at its next tick, up to 100 ms later; isCanceled is set only when leaving via the
     * arrow buttons or the exit dialog.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while unpaused; the continue handler starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and cleared by onStart when it replays
     * a continue click.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView x1Button = (ImageView) findViewById(R.id.buttonInfoClases) ;
        x1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On click stop the gif
                gifImageView.stopAnimation();
                // The timer stops itself at its next tick; only the continue button or onStart
                // restarts it.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno8(P4.this);
            }
        });

        // ejercicio0Name is spoken by the left arrow before opening M3, while ejercicioName is
        // spoken by the right arrow and at the end of a countdown before opening M4.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Set gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory for GifImageView; if opening or reading fails
            // the IOException is swallowed and onCreate continues with no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below capture these values.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On click stop the gif
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // as string extras.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        // The shared layout holds indicators up to ejer15; this screen hides ejer9 through ejer15.
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag picks the branch: when it is true the banner is hidden whatever
        // the biyearly and yearly flags hold, and when it is false the banner ad is requested even
        // if one of those flags is true.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("30");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Asignar la clase CountDownTimer con todas sus funciones
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Integer division keeps progress in whole steps: at l = 29999 it gives 99, at
                    // l = 299 it gives 0.
                    int i = (int)(l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                }
                else {
                    // Stopping here leaves timeRemaining at the last unpaused value, which is what
                    // resume continues from.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the same task
                // affinity, so back from M4 does not return here.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        } .start();

        // X Button
        ImageView x = (ImageView) findViewById(R.id.buttonClose);
        x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // The exit dialog appears first; the GIF and timer are paused behind it until
                // continue is pressed.
                new DialogCerrarRutina(P4.this);
                // On click stop the gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Clic Share button
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // On click stop the gif
                gifImageView.stopAnimation();
                isPaused = true;

                // A share chooser lets the user pick any app that accepts plain text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Continuar
        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Resuming cancels any timer still held in countDownTimer before it starts a new one.
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Asignar la clase CountDownTimer con todas sus funciones
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer lasts only timeRemaining, but progress is still divided by the
                // full duration * 10, so the bar continues from where it stopped: resumed at 12000
                // ms, the first ticks show 12 and 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int i = (int)(l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this onFinish follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                } .start();
            }
        });

        // Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // On click stop the gif
                gifImageView.stopAnimation();
                // The pause announcement is spoken only when "voz" is on; the timer cancels itself
                // on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // <<
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Setting both flags makes the current timer cancel itself at its next tick, so it
                // cannot reach onFinish and open M4 after this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike onFinish, the arrows call finish(), which closes only this activity.
                finish();
            }
        });

        // >>
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Built with the application context; onAdClosed requests a fresh ad, so after each close
        // another load is started.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, including after returning from
        // the detail screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which builds a new timer from timeRemaining and may
            // announce the resume by voice.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit confirmation instead of closing the screen.
        new DialogCerrarRutina(this);
        // On click stop the gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner; it runs only from onCreate when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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
     * Builds a new request each time, both at startup and after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestI = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestI);
    }

    /**
     * Builds and shows a title-less dialog in its constructor; callers keep no reference and its
     * buttons act on the outer activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                    // The task is finished and the class screen started before the interstitial is
                    // shown, when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown canceled so a timer still held cannot reach onFinish and
                    // open M4.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuar only closes the dialog; the countdown resumes only when the
                    // screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
