/*
 * Runs a ten-second get-ready countdown before an exercise, showing a looping GIF loaded from
 * assets, a seconds counter and a draining progress bar, and then opens M6. A CountDownTimer ticks
 * every 100 ms; the pause, info, share, close, back and navigation handlers stop it only by
 * setting isPaused or isCanceled, which the next tick checks before cancelling itself. The
 * continuar button builds a fresh timer from timeRemaining, and onStop and onStart reuse it
 * through resumeOnStart. Ads depend on a subscription flag kept in a private preferences file: the
 * bottom banner and the exit interstitial appear only when the monthly flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.Clase6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.DialogInfoClases6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both ad requests, for the banner and for the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the subscription booleans. It is separate
     * from sharedPref, the default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also serves as the divisor in the percent formula, so both
     * stay consistent if it changes.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;
    /**
     * Set by every handler that pauses or leaves the screen. The running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown must not come back: navigation and exit set it, onStop then skips
     * arming resumeOnStart, and only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Resuming starts from this value, so
     * it can be up to one 100 ms tick more than the true time left.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a device with no stored purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        //noinspection ConstantConditions
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick while
                // the info dialog is open. It resumes only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.DialogInfoClases6Nivel1Entreno3 dialog = new DialogInfoClases6Nivel1Entreno3(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P6.this);
            }
        });

        // ejercicio0Name is spoken when stepping back to M5. ejercicioName is the title and is
        // spoken when advancing to M6.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView tvTitulo = (TextView) findViewById(R.id.titulo);
        final String titulo = ejercicioName;
        tvTitulo.setText(titulo);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Gif Image
        try {
            // If the asset can't be read, the IOException is swallowed and the GIF view stays
            // empty while the rest of the screen works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer1Icon = (ImageView) findViewById(R.id.ejer6);
        ejer1Icon.setImageResource(R.drawable.ic_ejercicios);
        ejer1Icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Enlace al Detalle del Ejercicio
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mIntent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P6.this, DetailActCls.class);
                mIntent.putExtra("titulo", titulo);
                mIntent.putExtra("desc", desc);
                mIntent.putExtra("gif", gif);
                mIntent.putExtra("video", video);
                startActivity(mIntent);
            }
        });

        // Bottom banner
        //============================//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE state again. When it is false the banner
        // loads, whatever the other two flags say.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            setUpBottomBanner();

        }

        //============================//

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, so timerLength below is 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its falling progress drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
// TTS Initialize
        ttsManager = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager();
        ttsManager.init(this);
// time in milliseconds
        long timerLength = duration * 1000;

        //Count Down
        countDownTimer = new CountDownTimer(timerLength, 100) {

            public void onTick(long millisUntilFinished) {
                // Pause and exit stop it through these flags. They are checked once per 100 ms
                // tick, and cancel() from here also keeps onFinish from running.
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick means onFinish never runs for a paused or
                    // abandoned timer.
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    //Update progressbar
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no tick saw a pause flag. It plays the whistle and speaks the exercise
            // name, each when its default-true preference allows, then moves on to M6.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                progressBar.setProgress(0);

                startActivity(new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P6.this, M6.class));
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the next screen starts without this routine's earlier screens
                // behind it.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogCerrarRutina constructor builds and shows the dialog itself, so
                // creating it is enough.
                com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P6.DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store listing through the system chooser. The countdown is
                // paused first and waits for continuar.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces "continue" only when voice is enabled, the same "voz" default-true
                // rule used elsewhere.
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may already have cancelled itself on a paused tick. Cancelling it
                // again guarantees that only the new timer updates the text and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer mirrors the original one's tick and finish logic but starts from
                // timeRemaining. For example, pausing at 4.3 s resumes with a 4300 ms timer, and
                // the bar continues from 43.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            //Update progressbar
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }

                        progressBar.setProgress(0);

                        Intent mIntent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P6.this, M6.class);
                        startActivity(mIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag and stops the GIF. The timer itself stops on its next
                // 100 ms tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick, and isCanceled also keeps
                // onStop from arming an automatic resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }
                Intent mIntent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P6.this, M5.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown completes.
                finish();

            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to M6. Unlike the normal
                // finish, it plays no whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                Intent mIntent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P6.this, M6.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Defined Ad for interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Each close loads a new interstitial, so a later show has a fresh ad to display.
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial in advance, so one may be ready by the time the exit dialog
        // shows it.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one, right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, which clears both flags, speaks the resume prompt and
            // starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume. If the user had already paused,
        // returning leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, because ticks may not be delivered
            // reliably while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of closing, and pauses the GIF and the
        // countdown while it is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as its constructor runs. The close and continue
     * buttons only dismiss the dialog and do not restart the countdown, which still waits for
     * continuar.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses the dialog with the countdown
            // still paused.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
                    // Clears this task's related activities and reopens the routine's overview
                    // screen Clase6Nivel1Entreno3.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                    // As with the banner, only the monthly flag matters: when it is true nothing
                    // happens, because the nested checks are empty. When it is false the
                    // interstitial is shown.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }

                        }

                    }else {
                        mInterstitialAd.show();
                    }
                    // Keeps the onStop that follows from arming resumeOnStart, so the abandoned
                    // countdown never restarts.
                    isCanceled = true;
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

    /**
     * Loads the bottom banner. It is called from onCreate only when the monthly flag is false, and
     * the listener callbacks it attaches do nothing.
     */
    private void setUpBottomBanner() {


        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return to the app
            }

            @Override
            public void onAdLoaded() {
            }
        });


    }
    @Override
    public void onResume() {
        super.onResume();

        // Forwards lifecycle calls to the banner so it pauses and resumes its ad work along with
        // the activity.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner's resources when the activity is torn down.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //InterstitialAd

    private void requestNewInterstitial() {
        // Starts an interstitial load. It is called once in onCreate and again after each close,
        // so at most one request follows each display.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
