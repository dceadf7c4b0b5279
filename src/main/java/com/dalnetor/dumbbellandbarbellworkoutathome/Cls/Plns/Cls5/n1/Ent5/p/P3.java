/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from the assets,
 * then counts down 60 seconds, updating a text counter and a progress bar every 100 ms. The pause,
 * info, share and close actions and the back key only set isPaused (most also stop the GIF), and
 * the running timer cancels itself on its next tick. Continue builds a fresh timer from
 * timeRemaining, the value the last running tick saved. When a timer finishes, or the right arrow
 * is pressed, M3 starts; the left arrow starts M2. onStop and onStart pause and resume through
 * resumeOnStart, and a bottom banner ad is shown only to users without a subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {


    /**
     * Shared by every handler: each pause path stops the animation, and continue and onStart
     * restart it.
     */
    private GifImageView gifImageView;
    /**
     * Timers check this flag on each tick and cancel themselves while it is true, so setting it is
     * how every handler pauses the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right arrows and the exit button in the close dialog; continue clears it
     * again, together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, saved by each running tick; continue uses it as the length of its new
     * timer, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown that the
     * app itself paused.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Total length in seconds; it is the divisor in the progress formula of both timers.
     */
    private int duration;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private AdView mBottomBanner;
    /**
     * Private-mode store that holds only the subscription flags, separate from the default
     * preferences read for "pito" and "voz".
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user without a stored purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {

        return getPreferenceObject().getBoolean(itemKey, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemKey,
                                             boolean isPurchased) {

        getPreferenceEditObject().putBoolean(itemKey, isPurchased).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        // Opening the info dialog pauses the timer and the GIF, and closing it does not resume
        // them; the user has to press continue.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno5 d = new DialogInfoClases5Nivel1Entreno5(P3.this);

            }
        });


        // ejercicio0Name is spoken by the left arrow before it starts M2, while ejercicioName is
        // the title and is spoken on finish and by the right arrow.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";



        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        /**add gifImageView**/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory; if it cannot be opened or read, the IOException
            // is swallowed, and the view stays empty and does not animate.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies, so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras use the keys "titulo", "desc", "gif" and "video", and the detail
                // screen is opened over this one, which stays paused.
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });



        /**Create the banner on the bottom of screen */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Subscribers of any plan don't see the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Hidden banners never request an ad; any one of the three flags is enough.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView masterText = (TextView) findViewById(R.id.textPausa);
        masterText.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds; millisInFuture below becomes 60 * 1000 = 60000.
        int limit = Integer.parseInt("60");
        duration = limit;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn from the opposite end as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The same manager speaks for the timers, pause, continue and the arrows; each call first
        // checks the "voz" preference.
        ttsManager.init(this);

        long millisInFuture = limit * 1000;
        // Ticks every 100 ms; a tick at 30000 ms left shows 30000 / 1000 = 30 and sets progress to
        // 30000 / (60 * 10) = 50.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Pausing works by this self-cancel, so the counter and bar freeze at the last
                    // running tick.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true, so when a key was never saved the whistle and the
                // voice are on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textoParaLeer = ejercicioName;
                    ttsManager.initQueue(textoParaLeer);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from M3 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The dialog shows itself in its constructor; the returned instance is not used.
                DialogCerrarRutina d = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareb = (ImageView) findViewById(R.id.buttonShare);
        shareb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue runs whether or not the timer is paused; the old timer is replaced in
                // both cases.
                if (sharedPref.getBoolean("voz", true)) {
                    String TextopotenciaRestar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TextopotenciaRestar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from the last recorded tick. The old timer is
                // cancelled first, so only the new one runs.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Same self-cancel rule as the first timer, so pause and continue can
                            // repeat any number of times.
                            this.cancel();
                        }
                    }

                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoParaLeer = ejercicioName;
                            ttsManager.initQueue(textoParaLeer);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag is set here; the timer stops at its next tick, within 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoParaLeer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoParaLeer);
                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so a tick that still arrives cancels the
                // timer instead of updating the views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoParaLeer = ejercicio0Name;
                    ttsManager.initQueue(textoParaLeer);
                }

                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished, so activities below it in the
                // task stay.
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the remaining time and goes to M3 at once, speaking the current exercise
                // name as the finish path does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoParaLeer = ejercicioName;
                    ttsManager.initQueue(textoParaLeer);
                }

                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the countdown stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue handler, so a resume after onStop also speaks its text
            // when "voz" is on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown paused by the user is left paused, and resumeOnStart stays false, so it does
        // not resume on its own on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so the timer does not run
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {

        // Back never closes the screen directly; it pauses and asks through the dialog.
        DialogCerrarRutina d = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * Builds and shows the exit confirmation; it keeps no state of its own and works only through
     * the outer activity's flags and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside only dismisses it, which leaves the countdown
            // paused like the two dismiss buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonConfirmar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking it cancelled first keeps a pending tick from updating views while
                    // C5N1E5 starts and this activity finishes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E5.class));

                }
            });
            buttonConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // Built only when no subscription flag is set; the listener below has empty callbacks and
        // changes nothing.
        AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        // The null checks in these three lifecycle methods cover the case where the layout has no
        // banner view.
        super.onResume();
        // Resume the AdView.
        if(mBottomBanner!=null)
          mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if(mBottomBanner!=null)
         mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Destroying the banner here frees its ad resources when the activity ends; it is not
        // reused afterward.
        if(mBottomBanner!=null)
         mBottomBanner.destroy();
    }

}
