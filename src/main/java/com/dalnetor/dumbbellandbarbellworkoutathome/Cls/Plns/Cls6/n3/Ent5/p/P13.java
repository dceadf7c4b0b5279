/*
 * Runs one timed exercise step in a workout sequence. It shows an animated gif loaded from assets,
 * a 55-second countdown with a progress bar and a bottom ad banner, which is hidden when a
 * subscription flag is stored. Click handlers, lifecycle callbacks and the countdown share the
 * isPaused and isCanceled flags: handlers set them, and the next tick of the running timer cancels
 * that timer. Resuming starts a fresh timer from timeRemaining. A finished countdown or the right
 * arrow opens M13, and the left arrow opens M12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown can only be resumed through the continuar button's handler. onStart reuses that
 * handler by calling performClick on the button, so the handler's behaviour also covers returning
 * to the screen.
 */
public class P13 extends AppCompatActivity {

    /******************** ADS ********************/

    public static final String DEVICE_ID =
            "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /******************** Intent ********************/

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;

    /******************** Shared Preferences  ********************/

    private SharedPreferences sharedPref;

    /******************** Preference ********************/

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This store ("MyPrfDB") holds the subscription flags and is
     * separate from the default preferences that hold the "pito" and "voz" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never saved reads as false, so the ad banner is shown until some code stores
     * true for a subscription id.
     */
    public boolean getSubscribeItemValueFromPref( final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref( final String key, final boolean isFirstTime){

        // commit() writes synchronously and returns a result that is ignored here. A fresh editor
        // is fetched on every call.
        getPreferenceEditObject().putBoolean(key, isFirstTime).commit();

    }

    /******************** Contador ********************/

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the most recent tick that ran while not paused. Continuing
     * starts the new timer from this value, so progress made after the last tick (under 100 ms) is
     * lost.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown. This separates a pause forced by
     * leaving the screen, which resumes in onStart, from a pause the user chose, which stays
     * paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    /******************** Aqui comienza la actividad ********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /******************** Dialog Info ********************/

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown. Only the continuar button restarts
                // it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(P13.this);}
        });

        /******************** Intent ********************/

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // The asset file name is read by the loader below and is also passed to DetailActCls as
        // the "gif" extra.
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;

        // The whole asset is read into memory before it is handed to the view. If the asset is
        // missing, the IOException is swallowed and the view stays blank while the rest of the
        // screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();}

        catch (IOException ignore) {}

        ImageView ejer = findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the exercise through the "titulo", "desc", "gif" and
                // "video" extras. This activity stays on the back stack with its countdown paused.
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);}
        });

        /******************** Ads ********************/

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);}
        else {
            setUpBottomBanner();}

        /******************** Contador ********************/

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The step lasts 55 seconds. duration is reused by each tick to scale the progress bar.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 55 * 1000 = 55000 is widened to long after multiplying. It cannot
        // overflow at this size.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long l) {
                // While paused or canceled, the timer cancels itself from inside its own tick.
                // This is how a pause actually stops the countdown. Because the label, bar and
                // timeRemaining are skipped on that tick, they keep the last running values.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Dividing by duration * 10 maps the remaining milliseconds onto 0 to 100. For
                    // example, 55000 / 550 = 100 at the start, 27500 / 550 = 50 halfway, and
                    // values under 550 give 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;}
                else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true when never set, so the whistle and the spoken name
                // of the next exercise play unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);}
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // going back from M13 does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        /******************** Botones ********************/

        /******* Salir *******/

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the back button, this opens the exit dialog and pauses the countdown.
                // Dismissing the dialog leaves the countdown paused.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;}
        });

        /******* Compartir *******/

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sharing also pauses the countdown. When the user comes back, the timer stays
                // paused because resumeOnStart was not set.
                startActivity(Intent.createChooser(share, "Share with"));}
        });

        /******* Continuar *******/

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);}
                // The continuar handler is used both by the user's tap and by onStart, so it
                // always restarts the gif and, if voice is enabled, speaks its prompt.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long continuarTime = timeRemaining;
                // The old timer is cancelled here and not only left to its next tick. This keeps
                // two timers from running at once after the flags are cleared.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If no tick has run yet, timeRemaining is still 0. In that case the new timer
                // starts at zero and goes straight to onFinish.
                countDownTimer = new CountDownTimer(continuarTime, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Uses the same 55-second scale as the first timer, so a resumed
                            // countdown continues the bar from where it stopped.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;}
                        else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this path follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P13.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();}
        });

        /******* Pausa *******/

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer cancels itself on its next tick,
                // within about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);}}
        });

        /******* Izquierda *******/

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps the old timer from ticking on or firing onFinish after this
                // step is left, since onFinish would otherwise start M13 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks the previous exercise's name, which comes from string z55
                    // loaded in onCreate.
                    String ejercicio0Name = P13.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);}
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish() only, so earlier activities in the task stay
                // on the back stack.
                finish();}
        });

        /******* Derecha *******/

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping forward opens the same M13 step that a finished countdown opens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);}
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();}
        });
    }

    /**
     * onStart also runs right after onCreate. At that point resumeOnStart is still false, so only
     * the gif restarts.
     */
    protected void onStart() {
        super.onStart();
        // This also restarts the gif when returning from another activity. A countdown the user
        // paused stays paused; one paused by onStop resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the button's handler rebuilds the timer from timeRemaining and clears both
            // flags. It also speaks the continue prompt when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked to resume. A timer
        // already paused or canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here, not left to its next tick, so it cannot finish
            // and move to M13 while the activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /******************** Boton back ********************/

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /******************** Dialog Cerrar Rutina ********************/

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be closed with back or a tap outside, with the
            // same result as its close buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();}
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled lets the current timer cancel itself on its next tick, so
                    // its onFinish does not open M13 after leaving.
                    isCanceled = true;
                    finish();
                    // The workout's overview screen, Clase6Nivel3Entreno5, is opened after
                    // finish() is requested. The activity stays alive until the current callback
                    // returns, so startActivity still works here.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));} });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();}
            });

            dialog.show();
        }
    }

    /******************** Ads ********************/

    private void setUpBottomBanner() {
        // The request adds DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener's callbacks are empty, so load and close events cause no action.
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
        // mBottomBanner is assigned in onCreate even when the banner is hidden for subscribers. In
        // that case the hidden view still receives these lifecycle calls.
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
