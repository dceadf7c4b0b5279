/*
 * Runs one timed exercise step of a workout. It shows an animated GIF read from assets and counts
 * down 50 seconds on a text view and a progress bar. When the count ends it optionally whistles
 * and speaks ejercicioName, then opens M4 and clears the task's activities. The pause, continue,
 * info, share and close controls all work through the shared isPaused and isCanceled flags, which
 * each timer tick reads, so a running timer cancels itself on its next tick. Continue replaces the
 * stopped timer with one starting from timeRemaining, and onStop and onStart reuse that path. Ads
 * appear only when the monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.C4N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.DialogInfoClases4Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken only by the left arrow, while ejercicioName serves as the title,
     * the detail extra and the text spoken when moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;

    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * The two flags are read on every tick of whichever timer is running; setting either one stops
     * that timer on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished a tick accepted, so it is the starting point when the
     * timer is rebuilt after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running count, so onStart knows to restart it; a
     * count the user had paused stays paused.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags and is separate from
     * the default preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an id that was never saved, so a user counts as unsubscribed until a flag
     * is stored.
     */
    public boolean getSubscribeItemValueFromPref(String inapp_id)
    {
        return getPreferenceObject().getBoolean(inapp_id, false);
    }
    public void saveSubscribeItemValueToPref(String inapp_id, boolean value)
    {
        // commit writes synchronously before returning; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(inapp_id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the countdown before opening the info dialog. The timer stays stopped
        // until the continue button is pressed.
        buttonInfoClase.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases4Nivel2Entreno2(P4.this);
                    }
                });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // The asset file name is opened from the APK assets below, and the same name is passed to
        // the detail screen as the "gif" extra.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        final TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        // Reads the whole GIF into a byte array for the view. If the asset cannot be opened, the
        // IOException is swallowed and the screen shows no animation, but gifImageView is still
        // assigned.
        try {
            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView Point4 = (ImageView) findViewById(R.id.ejer4);
        Point4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        Point4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Copied into final locals so the anonymous listener below can capture them.
        final String titulo, desc, gif, video;

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        final LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // The detail screen receives four string extras under the keys titulo,
                        // desc, gif and video, and this activity stays paused underneath it.
                        Intent intent = new Intent(P4.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        ImageView ImInv1 = (ImageView) findViewById(R.id.ejer11);
        // GONE removes these markers from the layout entirely rather than just hiding them, so
        // they take no space.
        ImInv1.setVisibility(View.GONE);

        ImageView ImInv2 = (ImageView) findViewById(R.id.ejer12);
        ImInv2.setVisibility(View.GONE);

        ImageView ImInv3 = (ImageView) findViewById(R.id.ejer13);
        ImInv3.setVisibility(View.GONE);

        ImageView ImInv4 = (ImageView) findViewById(R.id.ejer14);
        ImInv4.setVisibility(View.GONE);

        ImageView ImInv5 = (ImageView) findViewById(R.id.ejer15);
        ImInv5.setVisibility(View.GONE);

        // For Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true, the banner is hidden whatever the
        // other two flags hold. When it is false, the banner is loaded even if biyearly or yearly
        // is true.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        // SET Text for Preparate
        TextView Preparate = (TextView) findViewById(R.id.textPausa);
        Preparate.setText(R.string.preparate);

        // Sound, Voice and Progressbar, countdown
        // Configuration

        // Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Seconds for this step; the value 50 drives both the timer length and the progress
        // divisor.
        duration = Integer.parseInt("50");

        // ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so as progress falls the fill shrinks from
        // the opposite end.
        progressBar.setRotation(180);

        // TextView
        textView = (TextView) findViewById(R.id.timer);

        // Initialize TextToSpeech
        ttsManager = new TTSManager();
        // Voice output depends on the "voz" preference, which defaults to true, so speech is on
        // unless it has been switched off.
        ttsManager.init(this);

        // For example, 50 seconds × 1000 gives 50000 ms, with a tick requested every 100 ms.
        long millisInFuture = duration*1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // While running, a tick updates the display and records timeRemaining. Once either
                // flag is set, the tick cancels its own timer instead, leaving timeRemaining at
                // the last shown value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 49900 ms displays as 49.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // The divisor is duration × 10, which is 500 here. At 50000 ms the progress is
                    // 100, and at 25000 ms it is 50, so progress is the percentage of time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle follows the "pito" preference and also defaults to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Speak text
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task that
                // share its affinity, so back from M4 does not return into the finished step.
                finishAffinity();
            }
        }.start();

        // Programar los botones
        // de accion
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new ImageView.OnClickListener() {
                    public void onClick(View v) {
                        // Opening the dialog shows it immediately from its constructor, and the
                        // countdown is paused while it is up.
                        DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new ImageView.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Shares a fixed text through the system chooser, and the countdown stays
                        // paused when the user returns.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, ShareSub);
                        startActivity(Intent.createChooser(shareIntent, "Share with"));
                    }
                });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(
                new ImageView.OnClickListener() {
                    public void onClick(View v) {
                        // Speak text
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }

                        // Clearing both flags must come before the new timer starts, or its first
                        // tick would cancel it.
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Continue cancels the paused timer and builds a new one from the last
                        // recorded timeRemaining. timeRemaining stays 0 until the first tick has
                        // run.
                        long millisInFuture = timeRemaining;
                        // The previous timer is cancelled so two timers cannot both tick and both
                        // fire onFinish.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // The tick and finish logic here repeat the first timer's, so changes to
                        // one must be mirrored in the other.
                        countDownTimer = new CountDownTimer(millisInFuture, 100) {

                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished/1000));
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                // Speak text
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
                        }.start();
                    }
                });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(
                new ImageView.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Pausing only sets the flag. The running timer stops itself on its next
                        // tick, and timeRemaining keeps the value to resume from.
                        isPaused = true;

                        // Speak text
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                    }
                });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(
                new ImageView.OnClickListener() {
                    public void onClick(View v) {
                        // Setting both flags stops the running timer before leaving, so its
                        // onFinish cannot later open M4 as well.
                        isPaused = true;
                        isCanceled = true;

                        // Speak text
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }

                        // Goes back to M3 with no transition animation. Plain finish() closes only
                        // this screen.
                        Intent intent = new Intent(P4.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(
                new ImageView.OnClickListener() {
                    public void onClick(View v) {
                        // Skips the rest of the countdown and goes to M4 at once, the same target
                        // as a normal finish, without whistle or progress reset.
                        isPaused = true;
                        isCanceled = true;

                        // Speak text
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });


        // AdMob interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // An interstitial is requested up front so one may already be loaded when the close
        // dialog's exit button calls show().
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one closes, so a later show() has one available.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so the first
        // start does not restart the timer. Later starts rebuild the timer through the continue
        // button's handler from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running gets paused here and marked to resume. The
        // animation is stopped in every case.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same close dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor, so the created object itself
     * is not used afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can be dismissed with back or an outside touch, which
            // leaves the countdown paused just as the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears the task's activities with this affinity and then opens
                            // C4N2E2.
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), C4N2E2.class));
                            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                }
                            }else{
                                // Only users whose monthly flag is false see the interstitial when
                                // leaving.
                                mInterstitialAd.show();
                            }
                            // Setting isCanceled makes any still-running timer stop on its next
                            // tick, so it cannot open M4 after the user has left.
                            isCanceled = true;
                        }
                    });

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only dismisses the dialog. isPaused stays true, so the user must
                            // press the on-screen continue button to resume counting.
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        // Builds a request with the test device added and starts loading into the banner view
        // found in onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The AdView is given the activity's resume, pause and destroy events so it can restart,
        // halt or release its loading. The null checks cover a banner view that was never found.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Reloads the same interstitial object. The listener set in onCreate calls this again
        // after each close.
        mInterstitialAd.loadAd(adRequest);
    }

}
