/*
 * Runs one timed exercise step of a class workout. It shows the exercise title and an animated GIF
 * read from assets, then counts down 40 seconds with a text timer and a rotated progress bar
 * before opening M4. Pausing, the info screen, the info dialog, sharing and the close dialog all
 * set isPaused, and the running CountDownTimer cancels itself on its next tick; the continue
 * button builds a new timer from timeRemaining. onStop and onStart pass resumeOnStart between
 * them, so a countdown that stopped only because the screen was left resumes by itself.
 * Subscription flags in the "MyPrfDB" preferences decide whether the bottom banner loads and
 * whether the interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

//muestra informacion sobre el ejercicio, tiene la opcion de ir atras o adelante, opcion de pausar y pone la cuanta atras
public class P4 extends AppCompatActivity{

    /**
     * Opens the "MyPrfDB" file in private mode (0). It is kept apart from the default preferences
     * in sharedPref, which hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call opens a new editor on the same "MyPrfDB" file.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref( String value){
        return getPreferenceObject().getBoolean( value , false);
    }
    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag){
        getPreferenceEditObject().putBoolean( value , flag).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * The exercise fields go to DetailActCls as extras and are spoken through TTS. ejercicio0Name
     * is the text spoken when going back to M3.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * Created and initialised in onCreate before any timer or button can queue speech.
     */
    private TTSManager ttsManager = null;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private AdView mBottomBanner;
    /**
     * Every ad request in this class registers this id as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Loaded in onCreate and reloaded after each close. It is shown only from the exit button of
     * the close dialog.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Read by the timers on every tick. Only the continue button clears it.
     */
    private boolean isPaused = false;

    /**
     * Set by the arrows and by exit. Unlike a plain pause, it also stops onStop from setting
     * resumeOnStart.
     */
    private boolean isCanceled = false;

    /**
     * Holds the last millisUntilFinished from a tick that was not paused; continue restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only while a countdown is running, and cleared again in onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the countdown in seconds. It also scales the progress percentage.
     */
    private int duration;
    private TextView tvTimer;

    private ProgressBar progressBar;

    /**
     * Default preferences: "pito" enables the whistle and "voz" enables speech, and both default
     * to true when missing.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z70);
        ejercicioDesc = getResources().getString(R.string.Desc_z70);
        ejercicioGif = "z70.gif";
        ejercicioVideo = "loYlX3awwt0";

        // Hides the views ejer11 to ejer15 in the shared layout.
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

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for GifImageView. On IOException nothing is shown and
        // the rest of the screen is still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it fully in the red color.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClase = findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_16);

        // Final copies let the anonymous listener below capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the info screen only pauses. Because isPaused is already true when onStop runs,
        // resumeOnStart stays false, and the countdown waits for continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail_act = new Intent(P4.this, DetailActCls.class);
                detail_act.putExtra("titulo", title);
                detail_act.putExtra("desc", desc);
                detail_act.putExtra("gif", gif);
                detail_act.putExtra("video", video);
                startActivity(detail_act);
            }
        });

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases16NoEquip(P4.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true, and loaded otherwise.
        boolean iapped = getSubscribeItemValueFromPref( com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId );
        if(iapped)
        {
            mBottomBanner.setVisibility(View.GONE);
            boolean yearlyy = getSubscribeItemValueFromPref( SubsActivity.biyearlyId );
            if(yearlyy)
            {
                mBottomBanner.setVisibility(View.GONE);
                boolean lifetime = getSubscribeItemValueFromPref( SubsActivity.yearlyId );
                if(lifetime)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        } else{setUpBottomBanner();}

        TextView textoinicio = findViewById(R.id.textPausa);
        textoinicio.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The parsed value is 40, so the countdown lasts 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the shrinking fill drain from the opposite end.
        progressBar.setRotation(180);

        tvTimer = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, with a tick every 100 ms.
        long y = duration * 1000;
        countDownTimer = new CountDownTimer(y, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause button does not stop the timer directly; it cancels itself on its next
                // tick
                // (within 100 ms), which also keeps onFinish from running.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are shown by truncation, so 39999 ms displays "39".
                    tvTimer.setText("" + millisUntilFinished / 1000);
                    // Percent of the full duration left, because millis / (duration * 10) equals
                    // millis * 100 / (duration * 1000). For example, 30000 ms gives 30000 / 400 =
                    // 75.
                    int progress=(int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sounds play unless the user has turned them off, since the defaults are
                // true.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Opens the next step with no transition. finishAffinity closes this activity and
                // the ones below it in the task.
                Intent detail_act = new Intent(P4.this, M4.class);
                startActivity(detail_act);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the timer then cancels
                // itself on its next tick.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // Shares a fixed text link to the app as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming speaks the resume phrase, restarts the GIF and clears both flags before
                // a new timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is started from the saved remaining time; the paused one is cancelled
                // first.
                long y = timeRemaining;
                // This also covers continue pressed while nothing is paused. Without the cancel,
                // two timers would tick and each onFinish would start M4.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar continues from where it
                // stopped. For example, timeRemaining 25000 gives 25000 / 400 = 62.
                countDownTimer = new CountDownTimer(y, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            tvTimer.setText("" + millisUntilFinished / 1000);
                            int progress=(int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent detail_act = new Intent(P4.this, M4.class);
                        startActivity(detail_act);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; setting the flag makes it cancel itself on the
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags cancels the timer and keeps onStop from setting
                // resumeOnStart. finish() closes only this activity, unlike finishAffinity when
                // the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent detail_act = new Intent(P4.this, M3.class);
                startActivity(detail_act);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips to M4 as the countdown end does, but with no whistle and without finishing
                // the rest of the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent detail_act = new Intent(P4.this, M4.class);
                startActivity(detail_act);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built on the application context, not the activity.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a fresh ad after each close so the next exit has one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    /**
     * Restarts the GIF. A countdown paused by onStop resumes; one the user paused before going to
     * another screen waits for the continue button.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue logic, which includes speaking the resume phrase
            // and building a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked to resume, and it is cancelled at once instead of on
        // its next tick. A pause by the user or a cancel is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The GIF stops in every case; onStart restarts it.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It shows the close dialog and pauses, the same as the
        // close button.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the dialog in its constructor, and the instance is not kept. The close and
     * continue buttons, and a tap outside (cancelable), only dismiss it, so the countdown stays
     * paused until the on-screen continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button cont = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the class screen; this activity is finished at the end.
                    Intent salir = new Intent(getApplicationContext(), Cl16Act.class);
                    startActivity(salir);
                    // The interstitial is shown only when the monthly flag is false. When that
                    // flag is true, no ad is shown whatever the other flags hold.
                    boolean ipa = getSubscribeItemValueFromPref( SubsActivity.monthlyId );
                    if(ipa)
                    {
                        boolean sa = getSubscribeItemValueFromPref( SubsActivity.biyearlyId );
                        if(sa)
                        {
                            getSubscribeItemValueFromPref( SubsActivity.yearlyId );
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled makes the onStop that follows finish() leave
                    // resumeOnStart false.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Assigned in onCreate and used by every click handler and by onStart, onStop and
     * onBackPressed.
     */
    private GifImageView gifImageView;

    /**
     * Called once at creation and again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Runs only for users without the monthly flag. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle even when it was hidden and never loaded.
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
